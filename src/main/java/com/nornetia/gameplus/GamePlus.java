/*
 * Keeps process-wide SDK state in static fields and turns each platform operation into a form POST
 * under Config.DOMAIN. Every request goes through post, which runs a GLPostRequest on a new thread
 * and hands the parsed answer map, or null when no answer came, to one my_handshakeCallback. The
 * public methods reduce that map with codeOf and messageOf into their own callback types. Those
 * callbacks therefore run on the request thread; only the activation dialog moves back to the UI
 * thread itself.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;

import java.util.Map;

/**
 * SDK核心：游戏信息、登录状态与平台请求
 */
public class GamePlus
{
	/**
	 * GLPostRequest reads these for every request body, so setMarketCode, setSdkVersion and
	 * my_initGame should run before the first request.
	 */
	private static String marketCode;
	private static String sdkVersion;
	private static String gameId;
	/**
	 * Holds the current login, which loginParams uses. my_logout clears it before sending, and the
	 * activation dialog reads it at click time.
	 */
	private static LoginInfoModel loginInfo;
	
	public static void setMarketCode(String code)
	{
		marketCode = code;
	}
	
	public static String getMarketCode()
	{
		return marketCode;
	}
	
	public static void setSdkVersion(String version)
	{
		sdkVersion = version;
	}
	
	public static String getSdkVersion()
	{
		return sdkVersion;
	}
	
	public static void my_initGame(Activity activity, String id)
	{
		gameId = id;
	}
	
	public static String getGameId()
	{
		return gameId;
	}
	
	public static void setLogEnabled(boolean enabled)
	{
		Assembly.showDebugLog = enabled;
	}
	
	public static String getDeviceId(Context context)
	{
		return IMEIUtil.getDeviceIdAndroidId(context);
	}
	
	public static void setLoginInfo(Activity activity, LoginInfoModel info)
	{
		loginInfo = info;
	}
	
	/**
	 * 取得游戏在该渠道的配置，data为配置的JSON文本，失败时为null
	 */
	public static void my_getAppConfiguration(Activity activity, String channel, final ConfigurationCallback callback)
	{
		post("/v1/gchannel/config", "", new my_handshakeCallback()
		{
			public void callback(Map<?, ?> data)
			{
				int code = codeOf(data);
				// The configuration text is passed only on code 0. With no answer, data is null,
				// codeOf gives -1 and messageOf gives null, so the callback receives -1, null,
				// null.
				callback.callback(code, messageOf(data), code == 0 ? (String) data.get("data") : null);
			}
		});
	}
	
	public static void my_handshake(Activity activity, my_handshakeCallback callback)
	{
		post("/v1/gchannel/handshake", "deviceid=" + EncoderUtil.encode(getDeviceId(activity)), callback);
	}
	
	@SuppressWarnings("unchecked")
	public static void my_logout(Activity activity, final LogoutCallback callback)
	{
		// Clearing first means the SDK is logged out even if the platform refuses or cannot be
		// reached. The request still carries the old userid and ticket.
		LoginInfoModel info = loginInfo;
		loginInfo = null;
		post("/v1/gchannel/account/logout", loginParams(info), new my_handshakeCallback()
		{
			public void callback(Map<?, ?> data)
			{
				// The whole answer goes out as data, and it is null when none came. GLPostRequest
				// only builds String-to-String maps, so the cast holds.
				callback.callback(codeOf(data), messageOf(data), (Map<String, String>) data);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public static void checkOrderStatus(Activity activity, String orderId, boolean isPortrait,
	                                    final CheckPayOrderStatusCallback callback)
	{
		post("/v1/gchannel/pay/status", "order_id=" + EncoderUtil.encode(orderId), new my_handshakeCallback()
		{
			public void callback(Map<?, ?> data)
			{
				callback.callback(codeOf(data), messageOf(data), (Map<String, String>) data);
			}
		});
	}
	
	/**
	 * 激活码窗口：确认时向平台提交激活码，成功后关闭并回调0；关闭时回调-100
	 */
	public static void my_activateView(final Activity activity, final my_activateCodeCallback callback,
	                                   boolean option, boolean isPortrait)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Dialog dialog = new Dialog(activity);
				dialog.setTitle("激活游戏");
				// The dialog is not cancelable, so it closes only after a successful activation or
				// through the close button.
				dialog.setCancelable(false);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText codeText = new EditText(activity);
				codeText.setHint("请输入激活码");
				Button confirm = new Button(activity);
				confirm.setText("确认");
				Button close = new Button(activity);
				close.setText("关闭");
				layout.addView(codeText);
				layout.addView(confirm);
				layout.addView(close);
				dialog.setContentView(layout);
				
				confirm.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String code = codeText.getText().toString().trim();
						if (code.length() == 0)
						{
							Toast.makeText(activity, "请输入激活码", Toast.LENGTH_SHORT).show();
							return;
						}
						// On a refusal the dialog stays open for another try, and the game's
						// callback is not called.
						post("/v1/gchannel/account/activate", loginParams(loginInfo) + "&code=" + EncoderUtil.encode(code),
								new my_handshakeCallback()
						{
							public void callback(final Map<?, ?> data)
							{
								// The answer arrives on the request thread, so the dismiss and the
								// toasts are posted back to the UI thread.
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										if (codeOf(data) == 0)
										{
											dialog.dismiss();
											callback.callback(0, data);
										}
										else
										{
											String message = messageOf(data);
											Toast.makeText(activity, message == null ? "激活失败" : message,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
					}
				});
				close.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						// -100 is the code that Constants names user cancel.
						callback.callback(-100, null);
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Values are empty when info is null. For example, userid U1 and ticket t give
	 * userid=U1&ticket=t.
	 */
	private static String loginParams(LoginInfoModel info)
	{
		return "userid=" + EncoderUtil.encode(info == null ? "" : info.getUserid())
				+ "&ticket=" + EncoderUtil.encode(info == null ? "" : info.getTicket());
	}
	
	/**
	 * Success and failure reach the same callback, so callers tell them apart only by the code in
	 * the map or by a null map.
	 */
	private static void post(String path, String params, final my_handshakeCallback callback)
	{
		GLRequestExecutor.doAsync(new GLPostRequest(Config.DOMAIN + path, params, "")
		{
			@Override
			protected void onSuccess(Map<?, ?> map)
			{
				callback.callback(map);
			}
			
			@Override
			protected void onFailure(Map<?, ?> map)
			{
				callback.callback(map);
			}
		});
	}
	
	private static int codeOf(Map<?, ?> data)
	{
		try
		{
			// The code arrives as text. "0" gives 0, while a null map or a missing key
			// (String.valueOf gives "null") fails to parse and gives -1.
			return Integer.parseInt(String.valueOf(data.get("code")));
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	private static String messageOf(Map<?, ?> data)
	{
		return data == null ? null : (String) data.get("message");
	}
}
