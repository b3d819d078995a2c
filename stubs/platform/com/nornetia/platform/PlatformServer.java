// Replacement for the game platform's server (not its code), for the tests and the example: plain Java on
// com.sun.net.httpserver, started in-process on a free port. The games it knows are in games.json beside it;
// users, tickets and orders live in memory. It checks the login cipher and sign, the tickets and the pay sign,
// and answers the order check from its own record. Activation is a licence check: it always refuses.
package com.nornetia.platform;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

public class PlatformServer implements HttpHandler
{
	private final JSONObject games;
	private final HttpServer server;
	private final Map<String, String> users = new HashMap<String, String>();    // 小米uid -> user_id
	private final Map<String, String> tickets = new HashMap<String, String>();  // ticket -> user_id
	private final Map<String, Boolean> orders = new HashMap<String, Boolean>(); // order_id -> 已支付
	private volatile String lastOrderId;
	private int nextId = 1;
	
	/**
	 * 启动服务器，并让 gameplus.domain 指向它
	 */
	public static PlatformServer start() throws Exception
	{
		PlatformServer platform = new PlatformServer();
		System.setProperty("gameplus.domain", platform.url());
		return platform;
	}
	
	private PlatformServer() throws Exception
	{
		games = new JSONObject(read(PlatformServer.class.getResourceAsStream("games.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}
	
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	public String lastOrderId()
	{
		return lastOrderId;
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> in = new HashMap<String, String>();
		parse(read(exchange.getRequestBody()), in);
		parse(exchange.getRequestURI().getRawQuery(), in);
		JSONObject answer = new JSONObject();
		try
		{
			try
			{
				JSONObject data = answer(exchange.getRequestURI().getPath(), in,
						exchange.getRequestHeaders().getFirst("sign"));
				answer.put("code", 0).put("message", "ok").put("data", data == null ? "" : data.toString());
			}
			catch (Refused e)
			{
				answer.put("code", 1).put("message", e.getMessage());
			}
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	private JSONObject answer(String path, Map<String, String> in, String sign) throws Exception
	{
		if (path.equals("/v1/gchannel/config"))
		{
			JSONObject game = game(in);
			return new JSONObject().put("appId", game.getString("appId")).put("appKey", game.getString("appKey"))
					.put("log_enable", game.getInt("log_enable")).put("orientation", game.getInt("orientation"));
		}
		if (path.equals("/v1/gchannel/handshake"))
		{
			game(in);
			return null;
		}
		if (path.equals("/v1/gchannel/third/account/xiaomi/user"))
		{
			JSONObject game = game(in);
			String text = decrypt(in.get("cipher"));
			if (!text.startsWith("deviceid=") || !sign(Config.RANDOM_KEY, text).equals(sign)
					|| empty(in.get("session")) || empty(in.get("uid")))
			{
				throw new Refused("登录校验失败");
			}
			String userId = users.get(in.get("uid"));
			if (userId == null)
			{
				userId = "U" + (nextId++);
				users.put(in.get("uid"), userId);
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, userId);
			return new JSONObject().put("ticket", ticket).put("user_id", userId)
					.put("activation", game.getString("activation"));
		}
		if (path.equals("/v1/gchannel/account/activate"))
		{
			throw new Refused("激活码无效");
		}
		if (path.equals("/v1/gchannel/account/logout"))
		{
			if (empty(in.get("userid")) || !in.get("userid").equals(tickets.remove(in.get("ticket"))))
			{
				throw new Refused("登录票据无效");
			}
			return null;
		}
		if (path.equals("/v1/gchannel/third/pay/xiaomi/order"))
		{
			JSONObject game = game(in);
			String waresid = game.getJSONObject("products").optString(String.valueOf(in.get("productid")), null);
			if (!users.containsValue(in.get("userid")) || waresid == null)
			{
				throw new Refused("用户或商品不存在");
			}
			String text = "areaid=" + in.get("areaid") + "&deviceid=" + in.get("deviceid") + "&ext=" + in.get("ext")
					+ "&gameorder=" + in.get("gameorder") + "&productid=" + in.get("productid")
					+ "&simid=" + in.get("simid") + "&userid=" + in.get("userid");
			if (!sign(game.getString("paykey"), text).equals(sign))
			{
				throw new Refused("签名错误");
			}
			String orderId = "P" + (nextId++);
			orders.put(orderId, Boolean.FALSE);
			lastOrderId = orderId;
			return new JSONObject().put("gorder_id", in.get("gameorder")).put("order_id", orderId)
					.put("waresid", waresid);
		}
		if (path.equals("/v1/gchannel/pay/status"))
		{
			if (!Boolean.TRUE.equals(orders.get(in.get("order_id"))))
			{
				throw new Refused("订单未支付");
			}
			return null;
		}
		if (path.equals("/v1/gchannel/third/pay/xiaomi/notify"))
		{
			if (!orders.containsKey(in.get("order_id")))
			{
				throw new Refused("订单不存在");
			}
			orders.put(in.get("order_id"), Boolean.TRUE);
			return null;
		}
		throw new Refused("未知的接口");
	}
	
	private JSONObject game(Map<String, String> in) throws Refused
	{
		JSONObject game = games.optJSONObject(String.valueOf(in.get("gameid")));
		if (game == null || !"G14".equals(in.get("channel")))
		{
			throw new Refused("未知的游戏或渠道");
		}
		return game;
	}
	
	private static String sign(String key, String text)
	{
		return MD5Util.md5((key + text + key).toLowerCase()).toUpperCase();
	}
	
	private static String decrypt(String cipherText) throws Refused
	{
		try
		{
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(Config.RANDOM_KEY.getBytes("UTF-8"))));
			return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(cipherText)), "UTF-8");
		}
		catch (Exception e)
		{
			throw new Refused("登录校验失败");
		}
	}
	
	private static boolean empty(String text)
	{
		return text == null || text.length() == 0;
	}
	
	private static void parse(String form, Map<String, String> into) throws IOException
	{
		if (empty(form))
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!into.containsKey(key))
			{
				into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
	
	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			text.write(buffer, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
	
	private static class Refused extends Exception
	{
		Refused(String message)
		{
			super(message);
		}
	}
}
