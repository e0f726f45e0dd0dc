/*
 * Robolectric tests that drive the app's main tab shell and check what it starts, shows or sends
 * against the stub server's data. Most tests start from a login. One test starts from the loading
 * screen with no login. Each test reaches the tabs through AppRun, taps views, then asserts on the
 * intents the app starts, its dialogs and toasts, or on records that StubServer now holds. The
 * screens the app hands off to, such as the dialer, the camera scanner and the installer, are
 * never run. Their intents are only read, and scanner results are passed back to the main activity
 * through ShadowActivity.receiveResult. The helpers tapMenuItem and scan give every test the same
 * path into the title's "more" menu.
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.find;
import static com.neusoft.jfsl.AppRun.click;
import static com.neusoft.jfsl.AppRun.clickInDialog;
import static com.neusoft.jfsl.AppRun.dialogShows;
import static com.neusoft.jfsl.jobs.AccountJobsTest.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeSettingActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.HomeActivity;
import com.neusoft.jfsl.activity.InviteActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.activity.LoginActivity;
import com.neusoft.jfsl.activity.PhoneRegisterActivity;
import com.neusoft.jfsl.activity.QRCodeScanerActivity;
import com.neusoft.jfsl.activity.QRCodeScanerTextActivity;
import com.neusoft.jfsl.activity.ShakeActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.datacontrol.MsgCollectControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/**
 * The main shell's own jobs (hotline, "more" menu, QR scan results, the anonymous user's dialog, app
 * update, usage records), from the app's start against the stub API server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	/**
	 * JUnit applies the rule that AppRun.servers() returns around every test here, and the tests
	 * read and change StubServer's data while it holds.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	@Test
	public void callTheServiceHotline() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// The title's btn_rtn button does not go back here; it opens a dialog, and its "拨打" button
		// places the call.
		click(main, R.id.btn_rtn);
		clickInDialog("拨打");

		// The dialer never runs: only the started intent is checked, for ACTION_CALL and the tel:
		// URI it carries.
		Intent call = AppRun.waitForStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4005550199"), call.getData());
	}

	@Test
	public void moreMenuOpensInviteScanAndShake() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// The same main activity stays open throughout, so each menu tap is followed by opening
		// the screen it started, before the next item is tried.
		tapMenuItem(main, "邀请好友");
		AppRun.openNext(InviteActivity.class);
		tapMenuItem(main, "摇一摇");
		AppRun.openNext(ShakeActivity.class);
		tapMenuItem(main, "扫一扫");
		// The scanner is only checked as started, because its result is handed back by hand in
		// scan().
		assertEquals(QRCodeScanerActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrScanResultsOpenTheTargetTheWebPageOrTheText() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();

		// A JSON payload with type "1" is read as a good: the app opens its detail and passes the
		// id on as the "ID" extra.
		Intent target = scan(main, "{\"type\":\"1\",\"id\":\"1001\"}");
		assertEquals(DiscountDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("1001", target.getStringExtra("ID"));
		// the scanned good goes into the cart of its store, found from the good
		AppRun.waitUntil(() -> JfslApplication.storeType.get("url") != null, "service list not loaded");
		DiscountDetailActivity good = AppRun.open(target);
		AppRun.waitFor(() -> ((ListView) good.findViewById(R.id.list)).getAdapter() != null, "good not shown");
		good.findViewById(R.id.btn_add_cart).performClick();
		// The server's cart line for good 1001 reaching a Num of 2 shows that the add went through
		// to the store's cart, not only to the screen.
		AppRun.waitUntil(() -> StubServer.find("carts", "ProductId", "1001").get("Num").getAsInt() == 2, "not added to its store's cart");

		// Text that is a web address opens the web screen with that address as KEY_URL and the
		// fixed title "扫描结果".
		Intent web = scan(main, "http://www.community-portal.example/notice/1.html");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.community-portal.example/notice/1.html", web.getStringExtra("KEY_URL"));
		assertEquals("扫描结果", web.getStringExtra("title"));

		// Text that is neither a good's JSON nor an address falls through to the text screen,
		// which must show it unchanged in some TextView.
		Intent text = scan(main, "门禁卡 3-2-501");
		assertEquals(QRCodeScanerTextActivity.class.getName(), text.getComponent().getClassName());
		QRCodeScanerTextActivity shown = AppRun.open(text);
		assertNotNull(find(shown.getWindow().getDecorView(),
				v -> v instanceof TextView && "门禁卡 3-2-501".equals(((TextView) v).getText().toString())));
	}

	@Test
	public void anonymousUserGetsTheRegisterOrLoginDialog() {
		// With no login, the loading screen leads to HomeActivity. Its to_see_1 button then opens
		// the main tabs as an anonymous user.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppRun.open(AppRun.waitForStartedActivity());
		click(home, R.id.to_see_1);
		JfslMainTabActivity main = AppRun.openMainTabs(AppRun.waitForStartedActivity());

		// Tab 4 is guarded: after the tap the tab host is still on tab 0, and the dialog that
		// comes up offers login.
		main.getTabWidget().getChildAt(4).performClick();
		AppRun.idle();
		assertEquals(0, main.getTabHost().getCurrentTab());
		clickInDialog("登录");
		AppRun.openNext(LoginActivity.class);

		// The scanner in the menu is guarded the same way, through the register-or-login dialog.
		tapMenuItem(main, "扫一扫");
		assertTrue(dialogShows("此功能需要登录或注册，是否跳转？"));
		clickInDialog("注册");
		AppRun.openNext(PhoneRegisterActivity.class);
	}

	@Test
	public void appUpdateIsOfferedDownloadedAndInstalled() {
		// Raising the stub's version to 1.1 is what makes the app offer an update at start. The
		// description set here is the text the dialog must show.
		StubServer.data.getAsJsonObject("version").addProperty("VersionNum", "1.1");
		StubServer.data.getAsJsonObject("version").addProperty("Description", "新增夜间配送");

		AppRun.loginAndOpenMainTabs();
		AppRun.waitUntil(() -> dialogShows("新增夜间配送"), "no update offered");
		clickInDialog("确定");

		// Confirming downloads the package and then hands it to the installer as a VIEW intent
		// with the package-archive MIME type.
		Intent install = AppRun.waitForStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file must be jfsl.apk in external storage, and its length must equal the stub file's
		// byte count, which shows the whole download was written.
		File file = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jfsl.apk"), file);
		assertEquals(StubServer.FILES.get("download/jfsl.apk").length, file.length());
	}

	@Test
	public void usageRecordIsSentAndItsLocalRowDeleted() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		tapMenuItem(main, "扫一扫");

		// Opening the scanner is enough to record a "GetCoding" use. The test waits for it to
		// reach the server under user 1, then for MsgCollectControl's local rows to empty, which
		// shows each sent row is deleted.
		AppRun.waitUntil(() -> sentAction("GetCoding"), "no usage record sent");
		AppRun.waitUntil(() -> new MsgCollectControl(AppRun.app()).loadAll().isEmpty(), "local rows kept");
	}

	// ---------------- rules and error paths ----------------

	@Test
	public void scannerWithoutCameraShowsTheToast() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// The scanner's result comes back below with code -2. That code is neither RESULT_OK (-1)
		// nor RESULT_CANCELED (0), and the app must answer it with the camera-failure toast.
		tapMenuItem(main, "扫一扫");
		((ShadowActivity) Shadow.extract(main)).receiveResult(AppRun.waitForStartedActivity(), -2, null);
		AppRun.idle();
		assertEquals("启动相机失败，请确认是否有权限。", ShadowToast.getTextOfLatestToast());
		// Once the scanner's intent has been read, nothing else may be started by the failed
		// result.
		assertEquals(null, shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void updateCheckFromSettingsSaysTheSameVersionIsTheLatest() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		click(openMe(main), R.id.am_setting);
		click(AppRun.openNext(AboutMeSettingActivity.class), R.id.am_setting_upgread);

		// The stub's version matches the app's, so the check from settings ends in the "latest
		// version" toast.
		AppRun.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), "no latest-version toast");
		// With no newer version, no update dialog with a "确定" button may come up.
		assertFalse(dialogShows("确定"));
	}

	// ---------------- helpers ----------------

	/** Opens the title's "more" menu and taps the item with this text. */
	static void tapMenuItem(JfslMainTabActivity main, String text) {
		// The menu is a PopupWindow, so it is taken from the app's shadow as the latest popup
		// rather than from the activity's views.
		click(main, R.id.btn_more);
		PopupWindow menu = shadowOf(AppRun.app()).getLatestPopupWindow();
		// A match is a view with click listeners that holds a TextView with exactly this text.
		// This reaches the clickable row even when the label itself has no listener.
		View item = find(menu.getContentView(), v -> v.hasOnClickListeners()
				&& find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString())) != null);
		assertNotNull("no menu item " + text, item);
		item.performClick();
		// Idling the main looper lets the click's posted work, such as starting an activity or
		// showing a dialog, happen before the caller asserts.
		AppRun.idle();
	}

	/** The menu's scan, read as the scanner hands back this text; returns what the app opens with it. */
	static Intent scan(JfslMainTabActivity main, String result) {
		tapMenuItem(main, "扫一扫");
		// The scanner's intent is read first, so the result below answers that exact request. The
		// next started activity is then whatever the app opened for the scanned text.
		Intent scanner = AppRun.waitForStartedActivity();
		((ShadowActivity) Shadow.extract(main)).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", result));
		return AppRun.waitForStartedActivity();
	}

	/** Whether the server was sent a usage record of this action by zhangsan. */
	static boolean sentAction(String action) {
		// A record matches only when both its action_name equals action and its UserID is 1. The
		// loop returns true on the first match and false once the stub's usageRecords array is
		// exhausted.
		for (JsonElement e : StubServer.data.getAsJsonArray("usageRecords")) {
			if (action.equals(e.getAsJsonObject().get("action_name").getAsString())
					&& e.getAsJsonObject().get("UserID").getAsInt() == 1) {
				return true;
			}
		}
		return false;
	}
}
