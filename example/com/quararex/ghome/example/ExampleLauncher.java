/*
 * Runs the example end to end under Robolectric against an in-process PlatformServer, and fails if
 * logout never answers.
 */
package com.quararex.ghome.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornetia.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 启动示例：平台服务器替代品在进程内运行，示例游戏在Robolectric下运行到注销回调为止（mvn -q -Pexample test）
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher
{
	@Test
	public void runExample() throws Exception
	{
		// This must start before Config loads, because Config.DOMAIN reads gameplus.domain only
		// once and start is what sets that property.
		PlatformServer platform = PlatformServer.start();
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		// Polls up to 3000 rounds of about 10 ms each; idling the main looper delivers the
		// callbacks that were posted to the UI thread.
		for (int i = 0; i < 3000 && !controller.get().finished; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();
		platform.stop();
		assertTrue("logout did not answer", controller.get().finished);
	}
}
