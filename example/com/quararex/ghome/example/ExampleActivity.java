/*
 * Runs a sample game session as soon as the activity is created. Each SDK call is started from the
 * callback of the one before, so initialize, login, role submission, pay and logout happen
 * strictly in that order. Every step prints its name and result. The public finished flag becomes
 * true only once logout has answered, and the launcher polls that flag.
 */
package com.quararex.ghome.example;

import android.app.Activity;
import android.os.Bundle;

import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例游戏：初始化、登录、提交角色信息、支付、注销，打印每个回调
 */
public class ExampleActivity extends Activity
{
	public static final String GAME_ID = "10001";
	public boolean finished = false;
	
	/**
	 * Base for each chained step: it prints the result, then hands the code to next, which decides
	 * whether the chain goes on.
	 */
	private abstract class Step implements IGHomeApi.Callback
	{
		private final String name;
		
		Step(String name)
		{
			this.name = name;
		}
		
		public void callback(int code, String msg, Map<String, String> data)
		{
			System.out.println(name + " " + code + " " + msg + " " + data);
			next(code);
		}
		
		abstract void next(int code);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final GHome ghome = GHome.getInstance();
		final Activity activity = this;
		final Map<String, String> role = new HashMap<String, String>();
		role.put("data", "{\"roleLevel\":\"1\",\"roleName\":\"勇者\",\"roleId\":\"1001\",\"zoneName\":\"一区\"}");
		
		ghome.initialize(activity, GAME_ID, new Step("initialize") {
			void next(int code) {
				// Login and role submission go ahead only on code 0. After role submission, pay
				// and logout run whatever code comes back, so a failed pay still reaches finished.
				if (code == 0) ghome.login(activity, new Step("login") {
					void next(int code) {
						if (code == 0) ghome.doExtend(activity, 1003, role, new Step("doExtend") {
							void next(int code) {
								// A time-based order id gives each run a new game order.
								ghome.pay(activity, "order-" + System.currentTimeMillis(), "1", "gold_60", "example", new Step("pay") {
									void next(int code) {
										ghome.logout(activity, new Step("logout") {
											void next(int code) {
												finished = true;
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		GHome.getInstance().destroy(this);
		super.onDestroy();
	}
}
