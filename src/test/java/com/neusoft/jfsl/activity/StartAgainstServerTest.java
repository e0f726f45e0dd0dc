/*
 * Drives the start screens against the stub server in three cases: no stored account, where the
 * guide's button registers an anonymous user; a stored account that logs in by itself; and a
 * stored account with the wrong password, with an earlier user already in the database. AppRun
 * starts the servers and resets the app's statics before each test, and stops them after. Each
 * check relies on waitForStartedActivity running the main looper until the app's worker threads
 * have heard from the server and started the next screen.
 */
package com.neusoft.jfsl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.AppStartTest;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * The start (LoadingActivity, HomeActivity) against the stub API server, started here on
 * 127.0.0.1:8080 with the seed state of stubs/server-data.json (user zhangsan / 123456 in
 * district 阳光花园; anonymous users get district 阳光花园). With -Dstart.png=FILE the main tabs reached
 * through the guide are saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAgainstServerTest {

	private Application app;

	@Before
	public void startServer() throws Exception {
		AppRun.startServer();
		app = AppRun.app();
	}

	@After
	public void stopServer() {
		// Waits for the app's worker threads and drains what they posted before the servers go
		// down, so nothing spills into the next test.
		AppRun.stopServer();
	}

	@Test
	public void guideEntryAsAnonymousUserRegistersLogsInAndOpensMainTabs() throws Exception {
		// Nothing is stored, so the loading screen goes to HomeActivity instead of logging in.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent home = AppRun.waitForStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Tapping this guide entry is the path that registers and logs in an anonymous user.
		activity.findViewById(R.id.to_see_1).performClick();

		Intent tabs = AppRun.waitForStartedActivity();
		assertEquals(JfslMainTabActivity.class.getName(), tabs.getComponent().getClassName());
		User current = JfslApplication.getInstance().getCurrentUser();
		// The anonymous name is saved in preferences and must match the logged-in user's name;
		// isAnony is "1" here, whereas storeAccount writes "0".
		String anonyName = SharedPreferencesUtil.getFromFile(app, "AnonyName");
		assertFalse(anonyName.isEmpty());
		assertEquals(anonyName, current.getName());
		assertFalse(current.getToken().isEmpty());
		assertEquals("阳光花园", current.getDistrict());
		assertEquals("1", SharedPreferencesUtil.getFromFile(app, "isAnony"));
		// The user kept in memory and the one saved in the database must be the same account.
		assertEquals(current.getUserId(), new UserDataControl(app).getCurrentUser().getUserId());

		// openMainTabs also creates and binds the push service that the tabs connect to; tab 0
		// hosts HomePageActivity under the id "0".
		JfslMainTabActivity main = AppRun.openMainTabs(tabs);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("0") instanceof HomePageActivity);
		AppStartTest.savePng(main, System.getProperty("start.png"));
	}

	@Test
	public void storedAccountLogsInByItselfAndOpensMainTabs() {
		// A stored name and hashed password with isAnony "0" is what makes the loading screen log
		// in on its own.
		AppRun.storeAccount("zhangsan", "123456");

		Robolectric.buildActivity(LoadingActivity.class).setup();

		assertEquals(JfslMainTabActivity.class.getName(),
				AppRun.waitForStartedActivity().getComponent().getClassName());
		User current = JfslApplication.getInstance().getCurrentUser();
		assertEquals("zhangsan", current.getName());
		// User id 1 and district id "101" come from the stub server's answer for this account.
		assertEquals(1, current.getUserId());
		assertFalse(current.getToken().isEmpty());
		assertEquals("101", current.getDistrictId());
		assertEquals("zhangsan", new UserDataControl(app).getCurrentUser().getName());
	}

	@Test
	public void refusedPasswordTakesTheFailedLoginPath() {
		// An earlier logged-in user in the database, with login flag 1 and a known token, is what
		// the start can fall back on after the refusal.
		User earlier = new User();
		earlier.setUserId(1);
		earlier.setName("zhangsan");
		earlier.setToken("earlier-token");
		earlier.setLoginFlag(1);
		new UserDataControl(app).insertUser(earlier);
		AppRun.storeAccount("zhangsan", "wrong-password");

		Robolectric.buildActivity(LoadingActivity.class).setup();

		// the server's refusal is shown, and the start goes on with the user stored before
		assertEquals(JfslMainTabActivity.class.getName(),
				AppRun.waitForStartedActivity().getComponent().getClassName());
		// The toast shows the server's refusal message as sent.
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		// The token is unchanged, so the failed login did not overwrite the stored user.
		assertEquals("earlier-token", JfslApplication.getInstance().getCurrentUser().getToken());
	}
}
