/*
 * Connects the IGHomeApi contract to one payment channel by combining GamePlus backend calls with
 * the MiCommplatform login and payment SDK. initialize fetches channel configuration from GamePlus
 * and passes its appId, appKey and orientation to MiCommplatform.Init. login runs the
 * MiCommplatform login, then a GamePlus handshake, then a signed POST whose ticket and user id are
 * stored. pay needs that stored userid: it posts a signed order request, opens MiCommplatform
 * payment and confirms the order through GamePlus. Static fields (initFlag, isPortrait, userid)
 * and mSubmitUserInfo, filled by doExtend command 1003, carry state between these calls, and every
 * outcome reaches the caller through doCallback or doToastAndCallback.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.SignUtil;
import com.quararex.ghome.sdk.common.Constants;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through getInstance; most state is static, so it is shared by every instance rather than
 * held per object.
 */
public final class GHome extends GHomeApiBase {
    /**
     * 小米渠道的CODE：G14
     */
    private static final String CHANNEL_MARKET_CODE       = "G14";
    
    /**
     * Signing secret for pay: it is placed at both ends of the sorted parameter string before
     * lowercasing and MD5 hashing.
     */
    private static final String KEY = "YOUR_PAY_SIGN_KEY";
    /**
     * Set true only after MiCommplatform.Init has run and cleared by destroy; while it is set,
     * initialize skips the configuration fetch and replies at once.
     */
    private static boolean initFlag = false;
    /**
     * Becomes true when the configuration's orientation is 2 and is only ever set to true in this
     * class; login's activation view and pay's order status check both read it.
     */
    private static boolean isPortrait = false;
    
    /**
     * User id from the login backend's response; set on login success and cleared by logout. pay
     * refuses to send an order while it is null.
     */
    private static String userid;
    
    private static GHome instance;  
    
    /**
     * Role data built by doExtend command 1003 and attached as extra info to the MiBuyInfo in pay;
     * null until submitted and reset by logout.
     */
    private Bundle  mSubmitUserInfo    = null;
    /**
     * 取得实例
     * @return
     */
	public static GHome getInstance(){	
		// Creates the instance on the first call only; later calls return the same object.
		if(instance == null)
        {
            instance = new GHome();  
        }
        return instance;
    }
	
	/**
	 * 获取渠道CODE
	 * @return
	 */
	@Override
    public String getChannelCode()
    {
        return CHANNEL_MARKET_CODE;
    }
	
	@Override
	public void initialize(final Activity activity, 
	                       final String gameId,
	                       final IGHomeApi.Callback callback)
	{
		LogDebugger.println("GHome.initialize() -> gameId=" + gameId);
		
		// All work is posted to the UI thread; the MiCommplatform init is posted there again from
		// the configuration callback so it runs on that thread whichever thread the callback uses.
		activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Already initialized: the caller gets code 0 at once and GamePlus is not
                // contacted again.
                if(initFlag)
                {   
                    doCallback(activity, callback, 
                              0,
                              "",
                              new HashMap<String, String>());
                }
                else
                {
                    // Market code and SDK version are set before my_initGame, and the
                    // configuration request asks for the same channel code.
                    GamePlus.setMarketCode(CHANNEL_MARKET_CODE);
                    GamePlus.setSdkVersion(Version.VERSION);
					GamePlus.my_initGame(activity, gameId);
					GamePlus.my_getAppConfiguration(activity, CHANNEL_MARKET_CODE, new ConfigurationCallback(){
						@Override
						public void callback(int code, String message, String data) {
							LogDebugger.println("GHome.initialize() -> "+data);
							
							try{
								// Expected keys: log_enable (1 turns logging on, default 0), appId
								// and appKey (getString throws if either is missing, which lands
								// in the catch), orientation (2 means portrait, default 1).
								JSONObject mJson = new JSONObject(data);
								final int intLogLevel = mJson.optInt("log_enable",0);
								final String appId = mJson.getString("appId");
								final String appKey = mJson.getString("appKey");
								final int intOrientation = mJson.optInt("orientation", 1);
								if (intOrientation == 2) {
									isPortrait = true;
								}
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										GamePlus.setLogEnabled(intLogLevel == 1);
										MiAppInfo appInfo = new MiAppInfo();
										appInfo.setAppId(appId);								// 应用的 appId
										appInfo.setAppKey(appKey);	                     		// 应用的 appKey
										// Landscape is set only when not portrait; in portrait the
										// MiAppInfo orientation is left as constructed.
										if (!isPortrait) {
											appInfo.setOrientation(ScreenOrientation.horizontal);                          			// 启动横屏
										}
										MiCommplatform.Init(activity, appInfo);
										// The flag is set only after Init, so a failed
										// configuration parse leaves it false and the next
										// initialize repeats the whole fetch.
										initFlag = true;
										doCallback(activity, callback, 1, "initialize success",
												"", 0, "初始化成功",
												new HashMap<String, String>());
									}});
							}catch(Exception e){
								if(Assembly.showDebugLog)	{
	                                e.printStackTrace();
	                            }
								// Any failure above, including data that is null or not JSON, is
								// reported as -10869610 with a toast, and Init is not called.
								doToastAndCallback(activity, callback,
										1, "initialize failed:"+e.getMessage(),
										"", -10869610,
										Constants.getErrorMsg(-10869610),
										new HashMap<String, String>());
								
								return;
							}
							
						}
						
					});
				}
            }
        });
		
		return;
	}
	
	@Override
	public void destroy(final Activity activity)
	{
		LogDebugger.println("GHome.destroy()");
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{               		
        		// Only the flag is cleared; userid and mSubmitUserInfo are kept, and the next
        		// initialize fetches configuration and calls Init again.
        		initFlag = false;
        		
	  			LogDebugger.println("GHome.destroy() -> end");
			}
		});
        
		return;
	}
	
	@Override
	public void login(final Activity activity,
	                  final IGHomeApi.Callback callback)
	{
		LogDebugger.println("GHome.login()");
        
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                /*
                 * 调用小米游戏的登录
                 */
            	
            	MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
        			
        			@Override
        			public void finishLoginProcess(int code,MiAccountInfo accountInfo) {
        				LogDebugger.println("login response code = " + code);
						// Login result codes: -12 is reported as -100, 0 continues to the
						// handshake, and any other code is reported as -10869608 with the raw code
						// in the message.
						switch (code) {
						case -12:
							doToastAndCallback(activity, callback,
									-100, Constants.getErrorMsg(-100), new HashMap<String, String>());
							break ;
						case 0:
						
							final String uid = String.valueOf(accountInfo.getUid()); 
						    final String sessionId = accountInfo.getSessionId();
						    
						    //向游戏服务器发送握手信息
						    my_handshakeCallback callback_handshake = new my_handshakeCallback(){
								@Override
								public void callback(Map<?, ?> data) {
									// The handshake counts as successful only when the map is
									// non-null and its code entry equals the string "0"; anything
									// else ends in -10869601.
									if(data!=null&&data.get("code")!=null&&"0".equals(data.get("code"))){
										//请求游戏后台大厅登陆接口
										String imei = GamePlus.getDeviceId(activity);
									    // The device id is signed in clear text and also
									    // 3DES-encrypted with Config.RANDOM_KEY; if encryption
									    // throws, the cipher is the empty string and the request
									    // is still sent.
									    String des_src = "deviceid="+imei;
									    String sign = SignUtil.sign(des_src);	
									    String des_res;
									    try {
											des_res = DESUtil.des3encrypt(des_src, Config.RANDOM_KEY);
										} catch (Exception e) {
											des_res = "";
											e.printStackTrace();
										} 
									    // getLoginUrl carries the session, uid and cipher as query
									    // parameters, the POST body is empty, and the signature
									    // goes with the request.
									    GLRequestExecutor.doAsync(new GLPostRequest(getLoginUrl(sessionId, uid, des_res),"",sign){
					    					@Override
					    					protected void onSuccess(
					    							Map<?, ?> map) {
					    						final Map<String, String> data = new HashMap<String, String>();
					    						try{
													// Response data must be a JSON string with ticket,
													// user_id and activation; a missing key throws and
													// is reported as -10869601 by the catch below.
													String dataStr = (String)map.get("data");
													JSONObject mjson = new JSONObject(dataStr);
													final String ticket =mjson.getString("ticket");
													// userid is stored here, before any activation step,
													// and is the value pay later checks.
													userid =mjson.getString("user_id");
													String activation = mjson.getString("activation");

													LoginInfoModel loginInfo=new LoginInfoModel();
													loginInfo.setUserid(userid);
													loginInfo.setTicket(ticket);
													GamePlus.setLoginInfo(activity, loginInfo);
													
													// activation "1" opens the activation view first,
													// and the caller hears of the login only from that
													// view's callback, where code -100 is reported as a
													// failure.
													if("1".equals(activation)){
														my_activateCodeCallback activateCodecall=new my_activateCodeCallback(){

															@Override
															public void callback(
																	int code,
																	Map<?, ?> mdata) {
																if(code==-100){
																	doToastAndCallback(activity, callback,
																			-100, Constants.getErrorMsg(-100), data);
																}else{
																	// Both success paths return the same keys: phone,
																	// always empty here, plus ticket and userid.
																	data.put("phone", "");
																	data.put("ticket", ticket);
																	data.put("userid", userid);
																	
																	doCallback(activity, callback, 2,
																		       "activate and login success", "",
																		       0,"激活并登陆成功",
																		       data);
																}
															}
															
														};
														GamePlus.my_activateView(activity, activateCodecall, false, isPortrait);
								    					
													}else{
												    	  data.put("phone", "");
												    	  data.put("ticket", ticket);
												    	  data.put("userid", userid);
												    	  
														  doCallback(activity, callback, 2,
																      "login success", "",
																      0,"登陆成功",
																      data);	
													}															
												}catch(Exception e){
													doToastAndCallback(activity, callback, 2,
															Constants.getErrorMsg(-10869601)+":"+e.getMessage(),
															"", -10869601, Constants.getErrorMsg(-10869601),
															data);
													e.printStackTrace();
												}
					    					}

											@Override
											protected void onFailure(Map<?, ?> map) {											
												 // A failure map with a message is passed on as
												 // -10869602 with that message; otherwise -10869601
												 // is reported.
												 if(map!=null&&map.get("message")!=null){
													 doToastAndCallback(activity, callback, 2,
																Constants.getErrorMsg(-10869602)+":"+map.toString(),
																"", -10869602, map.get("message").toString(),
																new HashMap<String, String>());
												 }else{
													 doToastAndCallback(activity, callback, 2,
																Constants.getErrorMsg(-10869601),
																"", -10869601, Constants.getErrorMsg(-10869601),
																new HashMap<String, String>());
												 }
												
											}
										});
										
									}else{
										doToastAndCallback(activity, callback, 2,
												Constants.getErrorMsg(-10869601),
												"", -10869601, Constants.getErrorMsg(-10869601),
												new HashMap<String, String>());
									}	
								}
								
							};	
							GamePlus.my_handshake(activity, callback_handshake);
										
							break;	
						default://登录失败
							doToastAndCallback(activity, callback,
									2, "login failed: errorCode="+code,
									"", -10869608,
									Constants.getErrorMsg(-10869608),
									new HashMap<String, String>());
							break;
						}
						
        			}
        		});
            }
        });
        
        return;
	}
	@Override
	public void logout(final Activity activity,
	                   final IGHomeApi.Callback  callback)
	{
		LogDebugger.println("GHome.logout()");
        
	  	activity.runOnUiThread(new Runnable()
        {
            public void run()
            {  
            	// Local session state is cleared before the GamePlus logout starts. Success is
            	// reported at once without waiting for my_logout, whose non-zero codes are only
            	// logged.
            	userid = null;
	  			mSubmitUserInfo = null;
            	GamePlus.my_logout(activity, new LogoutCallback(){
					@Override
					public void callback(int code, String message,
							Map<String, String> data) {
						if(code!=0){
							LogDebugger.println("GamePlus.my_logout callback -> code="+code+" message="+message);
						}											
					}
            		
            	});
            	
	  			doCallback(activity, callback,
	                      4, "logout success",
	                      "", 0, "注销成功", new HashMap<String, String>());
	  			
            }
        });
	}
	
	@Override
	public void pay(final Activity activity,
	                final String   orderId, 
	                final String   areaId,
	                final String   productId,
	                final String   extend,
	                final IGHomeApi.Callback callback)
	{
		LogDebugger.println("GHome.pay() ->orderId="+orderId+" areaId="+areaId+" productId="+productId+" extend="+extend);
        
	  	activity.runOnUiThread(new Runnable()
        {
            public void run()
            {  
            	// retMap echoes the request plus the current userid and is returned with every pay
            	// outcome.
            	final Map<String, String> retMap = new HashMap<String, String>();
	  			retMap.put("orderid", orderId);
	  			retMap.put("areaid", areaId);
	  			retMap.put("productid", productId);
	  			retMap.put("extend", extend);
	  			retMap.put("userid", userid);
	  			
	  			// Without a prior login no request is sent and -10869607 is reported.
	  			if(userid == null){
	  				doToastAndCallback(activity, callback, -10869607,Constants.getErrorMsg(-10869607),retMap);
	  			}else{
					final String deviceid = IMEIUtil.getDeviceIdAndroidId(activity);
					final String simid = IMEIUtil.getSimId(activity);
					//游戏订单的参数
					StringBuffer oriParas = new StringBuffer();
					oriParas.append("areaid="+areaId);
					oriParas.append("&deviceid="+deviceid);
					oriParas.append("&ext="+extend);
					oriParas.append("&gameorder="+orderId);
					oriParas.append("&productid="+productId);
					oriParas.append("&simid="+simid);
					oriParas.append("&userid="+userid);
					String str = KEY + oriParas.toString() + KEY;
					str = str.toLowerCase();
					String sign = MD5Util.md5(str).toUpperCase();
					//向后台服务器请求支付流水号所需参数
					String paras = "areaid="+EncoderUtil.encode(areaId)+"&productid="+EncoderUtil.encode(productId)
							+ "&userid="+EncoderUtil.encode(userid)+"&gameorder="+EncoderUtil.encode(orderId)
							+ "&deviceid="+EncoderUtil.encode(deviceid)+"&simid="+EncoderUtil.encode(simid);
					// The body sends the same values URL-encoded in a different key order; only
					// the signature uses the sorted, unencoded form.
					paras+="&ext="+EncoderUtil.encode(extend);
					//向后台请求订单，成功后调用SDK购买接口
					GLRequestExecutor.doAsync(new GLPostRequest(getOrderUrl(),paras,sign){

						@Override
						protected void onSuccess(Map<?, ?> map) {
							try{
								String dataStr  = (String)map.get("data");
	    						JSONObject json = new JSONObject(dataStr);
	    					
	    						// gorder_id becomes the CP order id and waresid the product code;
	    						// order_id is kept for the status check after payment. A missing
	    						// key is reported as -10869604 by the catch.
	    						final String gameOrderId = json.getString("gorder_id");
	    						final String serverorderid = json.getString("order_id");
	    						final String productCode = json.getString("waresid");
	    						
	    						activity.runOnUiThread(new Runnable()
		                        {
									@Override
									public void run() {
										MiBuyInfo miBuyInfo = new MiBuyInfo();
										miBuyInfo.setCpOrderId(gameOrderId);
										miBuyInfo.setProductCode(productCode);
										// Count is always 1, so the product code alone decides
										// what is bought. mSubmitUserInfo is null unless doExtend
										// 1003 ran after the last logout.
										miBuyInfo.setCount(1);
										miBuyInfo.setExtraInfo(mSubmitUserInfo);
										LogDebugger.println(String.valueOf(mSubmitUserInfo));
										MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {

											@Override
											public void finishPayProcess(
													int code) {
												LogDebugger.println("pay response code = " + code);
												// Code 0 is not final: the server order is checked
												// with GamePlus.checkOrderStatus, and only a 0 from
												// that check gives success. -18004 and -18005 map to
												// -10869609 and -10869614, and every other code maps
												// to -10869604.
												switch (code) {
												case 0:
													GamePlus.checkOrderStatus(activity, serverorderid, isPortrait, new CheckPayOrderStatusCallback(){													
																@Override
																public void callback(
																		int code,
																		String message,
																		Map<String, String> data) {
															
																	if(code==0){
																		doCallback(activity, callback, 3,
																			       "", "", 0,"支付成功。", retMap);
																	}else{
																		doToastAndCallback(activity, callback, 3,
																			   "订单未发货", "", -10869604,
																			   Constants.getErrorMsg(-10869604), retMap);
																	}											
																}

													});
													break;
												case -18004:
													doToastAndCallback(activity, callback, -10869609,
															Constants.getErrorMsg(-10869609), retMap);
													break;
												case -18005:
													doToastAndCallback(activity, callback, -10869614,
															Constants.getErrorMsg(-10869614), retMap);
													break;
												default://支付失败
													doToastAndCallback(activity, callback, 3,
															"pay failed: errorCode="+code, "",
															-10869604,
															Constants.getErrorMsg(-10869604),
															 retMap);
													break;
												}
											}
										});
										
									}
		                               
		                        }); 
								
							} catch (Exception e) {
								e.printStackTrace();
								doToastAndCallback(activity, callback, 3,
										"pay failed:"+e.getMessage(), "",
										-10869604,
										Constants.getErrorMsg(-10869604),
										 retMap);
							}
							
						}

						@Override
						protected void onFailure(Map<?, ?> map) {
							// Same failure mapping as in login, but retMap is returned so the
							// caller can identify the order.
							if(map!=null&&map.get("message")!=null){
								 doToastAndCallback(activity, callback, 3,
											Constants.getErrorMsg(-10869602)+":"+map.toString(),
											"", -10869602, map.get("message").toString(),
											retMap);
							 }else{
								 doToastAndCallback(activity, callback, 3,
											Constants.getErrorMsg(-10869601),
											"", -10869601, Constants.getErrorMsg(-10869601),
											retMap);
							 }							
						}
						
					});
	  			}            	       	
	  			
            }
        });
        
		
	}
	
	@Override
	public void doExtend(final Activity activity,
	                     final int command,
	                     final Map<String, String> params,
	                     final IGHomeApi.Callback callback)
	{
		LogDebugger.println("GHome.doExtend() ->command="+command+" params="+params);
		
		// Every reply carries the command number back, so the caller can match it to its request.
		final Map<String, String> outMap = new HashMap<String, String>();
		outMap.put("doExtendRequestCommand", String.valueOf(command));
		
		// 1003：提交用户游戏信息
		if(command == 1003) {
			if(params==null){
				doCallback(activity, callback, -10869612,
							Constants.getErrorMsg(-10869612),
							outMap);
			}else{
				try{
					// params must hold a data entry whose JSON contains roleLevel, roleName,
					// roleId and zoneName; bad JSON or a missing key gives -10869612. The new
					// Bundle is assigned before its fields are read, so a missing key leaves it
					// partly filled.
					String data = params.get("data");
					JSONObject jsonExData = new JSONObject(data);
					mSubmitUserInfo = new Bundle();
					// The bundle renames two keys: roleLevel is stored as lv and zoneName as
					// serverName.
					mSubmitUserInfo.putString("lv", jsonExData.getString("roleLevel"));
					mSubmitUserInfo.putString("roleName", jsonExData.getString("roleName"));
					mSubmitUserInfo.putString("roleId", jsonExData.getString("roleId"));
					mSubmitUserInfo.putString("serverName", jsonExData.getString("zoneName"));
					LogDebugger.println(mSubmitUserInfo.toString());
					doCallback(activity, callback, 0,
							"提交用户游戏信息成功.",
							outMap);
				} catch (JSONException e) {
					e.printStackTrace();
					doCallback(activity, callback, -10869612,
						       Constants.getErrorMsg(-10869612), outMap);	
				}
			}	   
			
		}
		else {
			// 1003 is the only command handled; every other command is answered with -10869613.
			doCallback(activity, callback, -10869613,
			           Constants.getErrorMsg(-10869613), outMap);
	    } 
		
		return;
	}
	
	private static final String getLoginUrl(String sessionid,String uid,String cipher){
    	
        // Only the cipher is URL-encoded; session and uid go into the query as they are.
        return Config.DOMAIN
                + "/v1/gchannel/third/account/xiaomi/user?session="+sessionid+"&uid="+uid+"&cipher="+EncoderUtil.encode(cipher);
    }
    private static final String getOrderUrl(){
    	
        // Fixed order endpoint; the parameters and signature travel in the POST built by pay.
        return Config.DOMAIN
                + "/v1/gchannel/third/pay/xiaomi/order";
    }

}
