package com.neusoft.jfsl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.jfsl.AppStartTest;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start (LoadingActivity, HomeActivity) against the stub API server, started here on
 * 127.0.0.1:8080 with the seed state of stubs/server-data.json (user zhangsan / 123456 in
 * district 阳光花园; anonymous users get district 阳光花园). With -Dstart.png=FILE the main tabs reached
 * through the guide are saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAgainstServerTest {

	private static final String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";
	private Application app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void guideEntryAsAnonymousUserRegistersLogsInAndOpensMainTabs() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent home = waitForStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		activity.findViewById(R.id.to_see_1).performClick();

		Intent tabs = waitForStartedActivity();
		assertEquals(JfslMainTabActivity.class.getName(), tabs.getComponent().getClassName());
		User current = JfslApplication.getInstance().getCurrentUser();
		String anonyName = SharedPreferencesUtil.getFromFile(app, "AnonyName");
		assertFalse(anonyName.isEmpty());
		assertEquals(anonyName, current.getName());
		assertFalse(current.getToken().isEmpty());
		assertEquals("阳光花园", current.getDistrict());
		assertEquals("1", SharedPreferencesUtil.getFromFile(app, "isAnony"));
		assertEquals(current.getUserId(), new UserDataControl(app).getCurrentUser().getUserId());

		JfslMainTabActivity main = openMainTabs(tabs);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("0") instanceof HomePageActivity);
		AppStartTest.savePng(main, System.getProperty("start.png"));
	}

	@Test
	public void storedAccountLogsInByItselfAndOpensMainTabs() {
		storeAccount("zhangsan", "123456");

		Robolectric.buildActivity(LoadingActivity.class).setup();

		assertEquals(JfslMainTabActivity.class.getName(),
				waitForStartedActivity().getComponent().getClassName());
		User current = JfslApplication.getInstance().getCurrentUser();
		assertEquals("zhangsan", current.getName());
		assertEquals(1, current.getUserId());
		assertFalse(current.getToken().isEmpty());
		assertEquals("101", current.getDistrictId());
		assertEquals("zhangsan", new UserDataControl(app).getCurrentUser().getName());
	}

	@Test
	public void refusedPasswordTakesTheFailedLoginPath() {
		User earlier = new User();
		earlier.setUserId(1);
		earlier.setName("zhangsan");
		earlier.setToken("earlier-token");
		earlier.setLoginFlag(1);
		new UserDataControl(app).insertUser(earlier);
		storeAccount("zhangsan", "wrong-password");

		Robolectric.buildActivity(LoadingActivity.class).setup();

		// the server's refusal is shown, and the start goes on with the user stored before
		assertEquals(JfslMainTabActivity.class.getName(),
				waitForStartedActivity().getComponent().getClassName());
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("earlier-token", JfslApplication.getInstance().getCurrentUser().getToken());
	}

	/** Creates and binds MessagePushService as Android does when the main tabs bind it, then opens them. */
	private JfslMainTabActivity openMainTabs(Intent intent) {
		MessagePushService service = Robolectric.buildService(MessagePushService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MessagePushService.class), service.onBind(null));
		JfslMainTabActivity main = Robolectric.buildActivity(JfslMainTabActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private void storeAccount(String name, String password) {
		SharedPreferencesUtil.saveToFile(app, "isAnony", "0");
		SharedPreferencesUtil.saveToFile(app, "UserName", name);
		SharedPreferencesUtil.saveToFile(app, "UserPassword",
				Util.md5(Util.sha1(password) + UC_AUTH_KEY));
	}

	/** Runs the main looper until an activity is started (the app's worker threads call the server). */
	private Intent waitForStartedActivity() {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("no activity started");
	}
}
