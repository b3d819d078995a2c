/*
 * Runs the GHome channel SDK under Robolectric against the in-process PlatformServer.
 * MiCommplatform's static nextLoginCode and nextPayCode choose the Xiaomi results. Each test
 * starts with a fresh activity and game 10001 initialized, and ends by logging out, destroying the
 * SDK and restoring both codes, so no login or channel state carries over between tests. Answer
 * records each result. await pumps the main looper until its code is set, because SDK callbacks
 * are posted to the UI thread from request threads.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.platform.PlatformServer;
import com.quararex.ghome.sdk.common.IGHomeApi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest
{
	private static final String GAME = "10001";
	private static final String GAME_WITH_ACTIVATION = "10002";
	/**
	 * Shared by all tests; lastOrderId shows which order the last pay created.
	 */
	private static PlatformServer platform;
	
	private final GHome ghome = GHome.getInstance();
	private Activity activity;
	
	/**
	 * code stays null until the callback runs, and await treats null as no answer yet.
	 */
	private static class Answer implements IGHomeApi.Callback
	{
		Integer code;
		String msg;
		Map<String, String> data;
		
		public void callback(int code, String msg, Map<String, String> data)
		{
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}
	
	@BeforeClass
	public static void startPlatform() throws Exception
	{
		// The server must start before Config loads, because Config.DOMAIN reads gameplus.domain
		// only once.
		platform = PlatformServer.start();
	}
	
	@AfterClass
	public static void stopPlatform()
	{
		platform.stop();
	}
	
	@Before
	public void initializeGame() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, initialize(GAME).code.intValue());
	}
	
	@After
	public void reset() throws Exception
	{
		Answer logout = new Answer();
		ghome.logout(activity, logout);
		// await asserts that an answer came, so logout must answer even when no one is logged in.
		await(logout);
		ghome.destroy(activity);
		// Restores the defaults: login succeeds, and pay answers -18004, which
		// payAnswersTheXiaomiResultAfterLogin expects to become -10869609.
		MiCommplatform.nextLoginCode = 0;
		MiCommplatform.nextPayCode = -18004;
	}
	
	@Test
	public void initializeRunsOnceUntilDestroyed() throws Exception
	{
		// Initializing game 10001 turned debug logging on; game 10002 turns it off, as
		// activationDialogStaysUntilClosed checks.
		assertTrue(Assembly.showDebugLog);
		assertEquals("G14", ghome.getChannelCode());
		Answer again = new Answer();
		ghome.initialize(activity, GAME, again);
		// This is checked without await: a repeat initialize answers at once because the SDK is
		// already initialized.
		assertEquals(0, again.code.intValue());
		
		ghome.destroy(activity);
		Answer unknown = initialize("99999");
		// After destroy, an unknown game id fails with -10869610.
		assertEquals(-10869610, unknown.code.intValue());
		assertEquals("初始化失败，未取得渠道配置", unknown.msg);
	}
	
	@Test
	public void loginAnswersUserAndTicketOrTheXiaomiAndPlatformErrors() throws Exception
	{
		Answer login = login();
		assertEquals(0, login.code.intValue());
		assertNotNull(login.data.get("userid"));
		assertNotNull(login.data.get("ticket"));
		assertEquals("", login.data.get("phone"));
		Answer second = login();
		assertEquals(login.data.get("userid"), second.data.get("userid"));
		// The same account keeps its userid but gets a new ticket at each login.
		assertFalse(login.data.get("ticket").equals(second.data.get("ticket")));
		
		MiCommplatform.nextLoginCode = -12;
		// MiCommplatform code -12 becomes -100 (user cancel), and -102 becomes -10869608.
		assertEquals(-100, login().code.intValue());
		MiCommplatform.nextLoginCode = -102;
		assertEquals(-10869608, login().code.intValue());
		
		MiCommplatform.nextLoginCode = 0;
		ghome.destroy(activity);
		initialize("99999");
		// With initialization failed for an unknown game, login answers -10869601.
		assertEquals(-10869601, login().code.intValue());
	}
	
	@Test
	public void activationDialogStaysUntilClosed() throws Exception
	{
		ghome.destroy(activity);
		// Game 10002 needs activation, so login opens a dialog instead of answering.
		assertEquals(0, initialize(GAME_WITH_ACTIVATION).code.intValue());
		assertFalse(Assembly.showDebugLog);
		Answer login = new Answer();
		ghome.login(activity, login);
		// The dialog appears only after the login requests have returned.
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++)
		{
			idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Layout from GamePlus.my_activateView: child 0 is the code field, child 1 is confirm and
		// child 2 is close.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		
		content.getChildAt(1).performClick();
		// An empty code only shows a toast; no request is sent.
		assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
		((EditText) content.getChildAt(0)).setText("ABCD-1234");
		content.getChildAt(1).performClick();
		// Waits for the platform's refusal message to appear as a toast. The dialog stays open and
		// login stays unanswered.
		for (int i = 0; i < 1000 && !"激活码无效".equals(ShadowToast.getTextOfLatestToast()); i++)
		{
			idle();
		}
		assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(login.code);
		
		content.getChildAt(2).performClick();
		// Close dismisses the dialog at once and ends login with -100.
		assertFalse(dialog.isShowing());
		assertEquals(-100, login.code.intValue());
	}
	
	@Test
	public void doExtendKeepsRoleInfoAndRefusesBadInput() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", "{\"roleLevel\":\"12\",\"roleName\":\"小明\",\"roleId\":\"r1\",\"zoneName\":\"一区\"}");
		assertEquals(0, doExtend(1003, params).code.intValue());
		// Null params, a role without name, id or zone, and command 1004 are all refused.
		assertEquals(-10869612, doExtend(1003, null).code.intValue());
		params.put("data", "{\"roleLevel\":\"12\"}");
		assertEquals(-10869612, doExtend(1003, params).code.intValue());
		assertEquals(-10869613, doExtend(1004, params).code.intValue());
	}
	
	@Test
	public void payAnswersTheXiaomiResultAfterLogin() throws Exception
	{
		assertEquals(-10869607, pay("gold_60").code.intValue());
		assertEquals(0, login().code.intValue());
		Answer unpaid = pay("gold_60");
		assertEquals(-10869609, unpaid.code.intValue());
		assertEquals("gold_60", unpaid.data.get("productid"));
		Answer unknown = pay("no_such_product");
		assertEquals(-10869602, unknown.code.intValue());
		// The platform's refusal text comes through as msg, with code -10869602.
		assertEquals("用户或商品不存在", unknown.msg);
		MiCommplatform.nextPayCode = -18005;
		// -18005 becomes -10869614 (already bought), and -18006 becomes -10869604.
		assertEquals(-10869614, pay("gold_60").code.intValue());
		MiCommplatform.nextPayCode = -18006;
		assertEquals(-10869604, pay("gold_60").code.intValue());
	}
	
	@Test
	public void payIsDeliveredOnlyWhenTheOrderIsNotified() throws Exception
	{
		assertEquals(0, login().code.intValue());
		MiCommplatform.nextPayCode = 0;
		// A MiCommplatform success alone does not deliver. The order was never notified, so the
		// status check fails and pay answers -10869604.
		assertEquals(-10869604, pay("gold_60").code.intValue());
		
		String before = platform.lastOrderId();
		Answer paid = new Answer();
		ghome.pay(activity, "G-2", "1", "gold_60", "ext", paid);
		// Waits until the platform records a new order, so that its id can be notified.
		for (int i = 0; i < 1000 && before.equals(platform.lastOrderId()); i++)
		{
			Thread.sleep(10);
		}
		// Sends the Xiaomi notify for that order, which marks it paid; only then does pay answer
		// 0.
		HttpURLConnection notify = (HttpURLConnection) new URL(platform.url()
				+ "/v1/gchannel/third/pay/xiaomi/notify?order_id=" + platform.lastOrderId()).openConnection();
		notify.setRequestMethod("POST");
		assertTrue(new Scanner(notify.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":0"));
		await(paid);
		assertEquals(0, paid.code.intValue());
		assertEquals("支付成功。", paid.msg);
	}
	
	@Test
	public void logoutForgetsTheUser() throws Exception
	{
		assertEquals(0, login().code.intValue());
		Answer logout = new Answer();
		ghome.logout(activity, logout);
		assertEquals(0, await(logout).code.intValue());
		assertEquals(-10869607, pay("gold_60").code.intValue());
	}
	
	private Answer initialize(String gameId) throws Exception
	{
		Answer answer = new Answer();
		ghome.initialize(activity, gameId, answer);
		return await(answer);
	}
	
	private Answer login() throws Exception
	{
		Answer answer = new Answer();
		ghome.login(activity, answer);
		return await(answer);
	}
	
	private Answer doExtend(int command, Map<String, String> params) throws Exception
	{
		Answer answer = new Answer();
		ghome.doExtend(activity, command, params, answer);
		return await(answer);
	}
	
	private Answer pay(String productId) throws Exception
	{
		Answer answer = new Answer();
		ghome.pay(activity, "G-1", "1", productId, "ext", answer);
		return await(answer);
	}
	
	private static Answer await(Answer answer) throws Exception
	{
		// Gives up after 1000 rounds of about 10 ms each and fails with no answer.
		for (int i = 0; i < 1000 && answer.code == null; i++)
		{
			idle();
		}
		assertNotNull("no answer", answer.code);
		return answer;
	}
	
	private static void idle() throws Exception
	{
		// Runs the tasks posted to the main looper, then sleeps so request threads can progress.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}
}
