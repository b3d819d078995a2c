/*
 * Performs one form POST when run, on whatever thread runs it. It appends gameid, channel and
 * sdkversion from GamePlus to the caller's params, sends the sign header, and flattens the JSON
 * reply's top-level fields into a String map. run then calls exactly one of onSuccess or
 * onFailure, on that same thread.
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.EncoderUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向平台服务器发的POST请求：code为0时onSuccess，否则onFailure，无应答时onFailure(null)
 */
public abstract class GLPostRequest implements Runnable
{
	private final String url;
	private final String params;
	private final String sign;
	
	public GLPostRequest(String url, String params, String sign)
	{
		this.url = url;
		this.params = params;
		this.sign = sign;
	}
	
	protected abstract void onSuccess(Map<?, ?> map);
	
	protected abstract void onFailure(Map<?, ?> map);
	
	public void run()
	{
		Map<String, String> answer = null;
		try
		{
			// Timeouts, HTTP error statuses and unparsable replies are only logged and leave
			// answer null, so the subclass gets onFailure(null).
			answer = post();
		}
		catch (Exception e)
		{
			LogDebugger.println("GLPostRequest " + url + " -> " + e);
		}
		// Success needs code to read exactly "0"; a JSON number 0 also becomes "0" through
		// optString.
		if (answer != null && "0".equals(answer.get("code")))
		{
			onSuccess(answer);
		}
		else
		{
			onFailure(answer);
		}
	}
	
	private Map<String, String> post() throws Exception
	{
		String body = "gameid=" + EncoderUtil.encode(GamePlus.getGameId())
				+ "&channel=" + EncoderUtil.encode(GamePlus.getMarketCode())
				+ "&sdkversion=" + EncoderUtil.encode(GamePlus.getSdkVersion());
		if (params != null && params.length() > 0)
		{
			// Caller params go first, for example
			// order_id=P1&gameid=10001&channel=...&sdkversion=....
			body = params + "&" + body;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("sign", sign);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			text.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		
		JSONObject json = new JSONObject(text.toString("UTF-8"));
		Map<String, String> answer = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			// Nested objects become their JSON text, so the configuration under data reaches the
			// caller as a string.
			answer.put(key, json.optString(key));
		}
		LogDebugger.println("GLPostRequest " + url + " -> " + answer);
		return answer;
	}
}
