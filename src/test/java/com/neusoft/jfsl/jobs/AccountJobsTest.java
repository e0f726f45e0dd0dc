/*
 * Drives the app's account and "me" screens end to end under Robolectric, checking both what the
 * screens show and what the stub server's JSON state holds afterwards. Each job starts from
 * LoadingActivity, or from the AppRun login helpers, and moves by clicks: a click starts an
 * intent, `waitForStartedActivity` or `openNext` takes that intent and builds the next activity,
 * and `returnResult` hands a child screen's result back to the screen that started it. Server
 * state is read and sometimes changed through `StubServer.data` and `StubServer.FILES`. Changes
 * made before a login are seen by the app when it next queries. The package-visible helpers at the
 * end wrap server lookups (users, orders, SMS texts) and common taps (save, open the "me" tab).
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.text;
import static com.neusoft.jfsl.AppRun.click;
import static com.neusoft.jfsl.AppRun.clickInDialog;
import static com.neusoft.jfsl.AppRun.dialogShows;
import static com.neusoft.jfsl.AppRun.returnResult;
import static com.neusoft.jfsl.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeAboutjfls;
import com.neusoft.jfsl.activity.AboutMeBindingDistrictActivity;
import com.neusoft.jfsl.activity.AboutMeDistrictActivity;
import com.neusoft.jfsl.activity.AboutMeEditAddressActivity;
import com.neusoft.jfsl.activity.AboutMeEditBindingPhoneActivity;
import com.neusoft.jfsl.activity.AboutMeEditPSWActivity;
import com.neusoft.jfsl.activity.AboutMeEditPhoneActivity;
import com.neusoft.jfsl.activity.AboutMeEditUserNameActivity;
import com.neusoft.jfsl.activity.AboutMeInfoActivity;
import com.neusoft.jfsl.activity.AboutMeMainActivity;
import com.neusoft.jfsl.activity.AboutMeMsgRemindActivity;
import com.neusoft.jfsl.activity.AboutMeOptionFeedbackActivity;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.activity.AboutMeQRCodeActivity;
import com.neusoft.jfsl.activity.AboutMeSettingActivity;
import com.neusoft.jfsl.activity.AboutMeSignEditActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.HomeActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.activity.LoginActivity;
import com.neusoft.jfsl.activity.MailRegisterActivity;
import com.neusoft.jfsl.activity.PasswordBackActivity;
import com.neusoft.jfsl.activity.PhoneRegisterActivity;
import com.neusoft.jfsl.activity.QRCodeScanerActivity;
import com.neusoft.jfsl.activity.QRCodeScanerTextActivity;
import com.neusoft.jfsl.activity.UseProtocolActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.api.model.District;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.localphoto.SelectPhotoActivity;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The account and "me" jobs, from the app's start against the stub API server (seed: zhangsan /
 * 123456, phone 13800000001, districts 阳光花园 (current) and 东软软件园).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * Every test runs under the rule that `AppRun.servers()` returns. The tests read and change
	 * `StubServer` state freely, so each one expects the seed described above at its start. One
	 * test stops the server partway through.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	@Test
	public void loginWithNameAndPasswordOpensMainTabs() {
		LoginActivity login = openLoginFromGuide();
		type(login, R.id.input_name, "zhangsan");
		// A wrong password goes in first, so the refusal can be checked before the good login. The
		// name field keeps "zhangsan" for the second try, so only the password is typed again at
		// the next step.
		type(login, R.id.input_password, "wrong1");
		click(login, R.id.button);
		// The login answer arrives asynchronously, so the latest toast is polled until it matches
		// rather than read once.
		AppRun.waitUntil(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()), "no refusal shown");

		type(login, R.id.input_password, "123456");
		click(login, R.id.button);

		// The login is checked in four places: the started screen, the application's in-memory
		// user, the user stored through UserDataControl, and the "isAnony" preference set to "0".
		assertEquals(JfslMainTabActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", JfslApplication.getInstance().getCurrentUser().getName());
		assertEquals("zhangsan", new UserDataControl(AppRun.app()).getCurrentUser().getName());
		assertEquals("0", SharedPreferencesUtil.getFromFile(AppRun.app(), "isAnony"));
		// LoginActivity finishes itself once the main tabs have been started.
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoverPasswordByPhoneAndSmsCode() {
		LoginActivity login = openLoginFromGuide();
		click(login, R.id.password_back);
		PasswordBackActivity back = AppRun.openNext(PasswordBackActivity.class);
		type(back, R.id.input_phone, "13800000001");
		click(back, R.id.get_validatecode);
		// The stub server records each text it sends by phone number, and `sms` reads that record
		// back. A non-null value means the code request has been answered.
		AppRun.waitUntil(() -> sms("13800000001") != null, "no code sent");
		type(back, R.id.input_validatecode, sms("13800000001"));
		click(back, R.id.button);

		// A successful recovery moves on to LoginActivity. Opening it here lets the toast be
		// checked while it is still the latest one.
		AppRun.openNext(LoginActivity.class);
		assertEquals("密码已发送到手机", ShadowToast.getTextOfLatestToast());
		// The last SMS to this phone is now the text carrying the new password, so it is typed as
		// the password below.
		String sent = sms("13800000001");
		login = openLoginFromGuide();
		// The phone number is used as the login name. The server resolves it to zhangsan, which
		// the final assertion checks.
		type(login, R.id.input_name, "13800000001");
		type(login, R.id.input_password, sent);
		click(login, R.id.button);
		assertEquals(JfslMainTabActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", JfslApplication.getInstance().getCurrentUser().getName());
	}

	@Test
	public void registerWithMailAndImageCodeThenWithPhoneAndSmsCode() throws Exception {
		// With nothing stored, the start screen opens HomeActivity (the guide) instead of logging
		// in.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppRun.open(AppRun.waitForStartedActivity());
		click(home, R.id.phoneRegister_btn);
		PhoneRegisterActivity byPhone = AppRun.openNext(PhoneRegisterActivity.class);
		click(byPhone, R.id.subTitle_toMailRegister);
		MailRegisterActivity byMail = AppRun.openNext(MailRegisterActivity.class);
		// Tapping the picture asks the server for an image code. The stub keeps each code handed
		// out in "imageCodes", with the picture's key as the key and the expected answer as the
		// value.
		click(byMail, R.id.validate_code_pic);
		JsonObject imageCodes = StubServer.data.getAsJsonObject("imageCodes");
		// One tap must produce exactly one code, so the single key read next is the one now on
		// screen.
		AppRun.waitUntil(() -> imageCodes.size() == 1, "no picture code handed out");
		String picture = imageCodes.keySet().iterator().next();
		ImageView shown = (ImageView) byMail.findViewById(R.id.validate_code_pic);
		// The picture counts as shown only once the ImageView holds a decoded bitmap rather than a
		// placeholder.
		AppRun.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable, "the picture is not shown");
		type(byMail, R.id.input_phone, "sunqi@example.com");
		type(byMail, R.id.input_name, "sunqi");
		type(byMail, R.id.input_password, "abc123");
		// The answer the stub holds for that picture is typed, so the registration is accepted.
		type(byMail, R.id.input_validate_code, imageCodes.get(picture).getAsString());
		click(byMail, R.id.button);

		LoginActivity login = AppRun.openNext(LoginActivity.class);
		assertEquals("注册成功。", ShadowToast.getTextOfLatestToast());
		// The new user is looked up in server state to prove the mail address was stored with the
		// account.
		assertEquals("sunqi@example.com", user("sunqi").get("Mail").getAsString());

		// back twice, to the phone form
		AppRun.tapTitleButton(login, R.drawable.btn_back);
		// Backing out of the mail form returns to the same `byPhone` activity that was opened
		// earlier, so it is reused without being opened again.
		AppRun.tapTitleButton(byMail, R.drawable.btn_back);
		// `registerByPhone` uses phone 13900000009 and password abc123, which is why the login
		// below types exactly these.
		registerByPhone(byPhone, "zhaoliu");
		login = AppRun.openNext(LoginActivity.class);
		assertEquals("注册成功。", ShadowToast.getTextOfLatestToast());
		// The phone form closes itself after a successful registration.
		assertTrue(byPhone.isFinishing());
		AppRun.draw(login, "registered");
		// the new account logs in; with no district yet it is asked for one
		type(login, R.id.input_name, "13900000009");
		type(login, R.id.input_password, "abc123");
		click(login, R.id.button);
		assertEquals(AboutMeBindingDistrictActivity.class.getName(),
				AppRun.waitForStartedActivity().getComponent().getClassName());
		assertEquals("zhaoliu", JfslApplication.getInstance().getCurrentUser().getName());
	}

	@Test
	public void readTheUserAgreementFromMailRegistration() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppRun.open(AppRun.waitForStartedActivity());
		click(home, R.id.phoneRegister_btn);
		// Each `openNext` builds the screen that the previous click started. The chain goes guide,
		// phone registration, mail registration, then the agreement.
		click(AppRun.openNext(PhoneRegisterActivity.class), R.id.subTitle_toMailRegister);
		click(AppRun.openNext(MailRegisterActivity.class), R.id.title_toUseProtocol);

		UseProtocolActivity protocol = AppRun.openNext(UseProtocolActivity.class);
		// Only checks that the agreement text is not empty, not its wording.
		assertTrue(((TextView) protocol.findViewById(R.id.protocol)).getText().length() > 0);
	}

	@Test
	public void meHeaderShowsProfileAndOrderBadges() {
		// one of the two unreceived orders arrives: 2 unpaid, 1 unreceived, 3 complete with a good to evaluate
		order("108").addProperty("Ostatus", "complete");
		// With no arguments, the helper logs in as the seeded zhangsan.
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		AboutMeMainActivity me = openMe(main);

		assertEquals("张三", text(me, R.id.am_name));
		// The gender icon is identified by the drawable resource it was created from, read through
		// the Robolectric shadow.
		assertEquals(R.drawable.boy, shadowOf(((ImageView) me.findViewById(R.id.am_gender)).getDrawable()).getCreatedFromResId());
		// The label and value are separated by two spaces in the expected text.
		assertEquals("等级  2", text(me, R.id.am_level));
		assertEquals("积分  120", text(me, R.id.am_score));
		// The badges are filled from an asynchronous order query. Only the first is waited for,
		// and the other two are then asserted directly, so all three are expected to be set by the
		// same update.
		AppRun.waitUntil(() -> "2".equals(text(me, R.id.wait_pay_number)), "no unpaid badge");
		assertEquals("1", text(me, R.id.wait_receipt_number));
		assertEquals("3", text(me, R.id.wait_evaluate_number));
		assertEquals(View.VISIBLE, me.findViewById(R.id.wait_receipt_number).getVisibility());
		// the avatar is the picture at the user's FigureUrl, downloaded by the main tabs
		AppRun.waitUntil(() -> main.isFigureExit() && avatarWidth(me) == 64, "the avatar is not the user's picture");

		// Each row pairs the "type" extra expected in the started intent with the name of the
		// layout to tap. Ids are looked up by name through `getIdentifier`, so one loop covers all
		// three badges.
		String[][] rows = { { "unpayment", "ll_wait_pay" }, { "unrecv", "ll_wait_receipt" }, { "unappraisal", "ll_wait_evaluate" } };
		for (String[] row : rows) {
			me.findViewById(me.getResources().getIdentifier(row[1], "id", me.getPackageName())).performClick();
			// Each started intent is taken before the next click, so the next iteration reads its
			// own intent and not the previous one.
			Intent list = AppRun.waitForStartedActivity();
			assertEquals(AboutMeOrderListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(row[0], list.getStringExtra("type"));
		}
	}

	@Test
	public void editProfileAvatarGenderNicknameAndSignature() throws Exception {
		// lisi has no avatar yet (none downloaded) and a photo in the device's album
		Robolectric.setupContentProvider(ServicesJobsTest.MediaScanner.class, MediaStore.AUTHORITY);
		// A 300×200 JPEG is written to DCIM so the album picker has exactly one photo. Its size
		// differs from the 128×128 crop below, so the width checks can tell the two pictures
		// apart.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lisi.jpg");
		// The DCIM directory may not exist in the test file system. `mkdirs` creates it before the
		// stream opens the file.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs("lisi", "123456"));
		click(me, R.id.info_layout);
		AboutMeInfoActivity info = AppRun.openNext(AboutMeInfoActivity.class);

		// avatar: a photo from the album, then the system crop, then the upload
		click(info, R.id.head_photo);
		// Tapping the head photo opens a dialog. Its `upload_pic` entry starts the album picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_pic).performClick();
		Intent toAlbum = AppRun.waitForStartedActivity();
		SelectPhotoActivity album = AppRun.open(toAlbum);
		// Item 0 is the only photo in the album, the one written above.
		shadowOf((GridView) album.findViewById(R.id.photo_grid)).performItemClick(0);
		// The picker's result goes back to the profile screen, which then starts the system crop
		// on the chosen file.
		returnResult(info, toAlbum, album);
		Intent crop = AppRun.waitForStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent must point at the file that was picked, checked by its path.
		assertEquals(photo.getPath(), crop.getData().getPath());
		// The crop result is simulated: a 128×128 blue bitmap is returned in the "data" extra, as
		// the crop activity would return it.
		Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppRun.waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), "avatar not uploaded");
		// After upload, the server stores the figure under figure/2.jpg and records that URL on
		// lisi's account.
		assertEquals("http://api.service.example:8080/figure/2.jpg", user("lisi").get("FigureUrl").getAsString());
		byte[] kept = StubServer.FILES.get("figure/2.jpg");
		// The bytes kept by the server decode to a 128-pixel width, which proves the cropped
		// bitmap was uploaded and not the 300-pixel original.
		assertEquals(128, BitmapFactory.decodeByteArray(kept, 0, kept.length).getWidth());
		// The "me" tab's avatar is updated with the same 128-pixel picture, without being opened
		// again.
		assertEquals(128, avatarWidth(me));

		click(info, R.id.gender_layout);
		// The gender dialog's "boy" option is clicked. The label then changes after the server
		// answers, which the next line waits for.
		ShadowDialog.getLatestDialog().findViewById(R.id.am_gender_boy).performClick();
		AppRun.waitUntil(() -> "男".equals(text(info, R.id.gender)), "gender not changed");

		click(info, R.id.nick_name_layout);
		Intent toName = AppRun.waitForStartedActivity();
		AboutMeEditUserNameActivity name = AppRun.open(toName);
		type(name, R.id.edit_nickname, "小李");
		save(name, R.id.am_editname_title_bar);
		AppRun.waitUntil(name::isFinishing, "nickname not saved");
		// The nickname screen's result is handed back so the profile screen refreshes its label
		// from it.
		returnResult(info, toName, name);
		assertEquals("小李", text(info, R.id.nick_name));

		click(info, R.id.sign_layout);
		Intent toSign = AppRun.waitForStartedActivity();
		AboutMeSignEditActivity sign = AppRun.open(toSign);
		type(sign, R.id.et_sign, "早睡早起");
		save(sign, R.id.sign_titlebar);
		AppRun.waitUntil(sign::isFinishing, "signature not saved");
		returnResult(info, toSign, sign);
		assertEquals("早睡早起", text(info, R.id.tv_sign_content));

		// The server state is checked as well as the labels, so all three edits are known to have
		// been saved remotely.
		JsonObject saved = user("lisi");
		assertEquals("男", saved.get("Gender").getAsString());
		assertEquals("小李", saved.get("NickName").getAsString());
		assertEquals("早睡早起", saved.get("Signature").getAsString());
		// The "me" header picks up the new nickname and gender icon.
		assertEquals("小李", text(me, R.id.am_name));
		assertEquals(R.drawable.boy, shadowOf(((ImageView) me.findViewById(R.id.am_gender)).getDrawable()).getCreatedFromResId());
		AppRun.draw(info, "profile");
	}

	@Test
	public void changePasswordThenOnlyTheNewOneLogsIn() {
		AboutMeInfoActivity info = openInfo(AppRun.loginAndOpenMainTabs());
		click(info, R.id.modify_psw_layout);
		AboutMeEditPSWActivity edit = AppRun.openNext(AboutMeEditPSWActivity.class);
		// A wrong old password goes first. The new password fields keep "newpass1" for the retry,
		// so only the old one is typed again.
		type(edit, R.id.old_psw, "654321");
		type(edit, R.id.new_psw, "newpass1");
		type(edit, R.id.new_psw_confirm, "newpass1");
		save(edit, R.id.password_bar);
		// The server's refusal is shown as a dialog, not a toast.
		AppRun.waitUntil(() -> dialogShows("修改密码失败:原密码错误"), "a wrong old password is not refused");

		type(edit, R.id.old_psw, "123456");
		save(edit, R.id.password_bar);
		AppRun.waitUntil(edit::isFinishing, "password not changed");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// the next start logs in with the stored new password
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// A new start logs in automatically with the stored credentials, which now hold the new
		// password.
		assertEquals(JfslMainTabActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", JfslApplication.getInstance().getCurrentUser().getName());
		// Putting the old password back into storage makes the next automatic login use it, and
		// the server must now refuse it.
		AppRun.storeAccount("zhangsan", "123456");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.waitForStartedActivity();
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindAPhoneThenChangeTheBoundPhone() {
		// wangwu is seeded without a phone, so the label shows the "not set" text.
		AboutMeInfoActivity info = openInfo(AppRun.loginAndOpenMainTabs("wangwu", "123456"));
		assertEquals("未设置", text(info, R.id.phone));
		click(info, R.id.phone_layout);
		Intent toBind = AppRun.waitForStartedActivity();
		// With no phone bound, the phone row opens AboutMeEditPhoneActivity. Once a phone is
		// bound, the same row opens AboutMeEditBindingPhoneActivity instead.
		AboutMeEditPhoneActivity bind = AppRun.open(toBind);
		type(bind, R.id.edit_phone, "13900000003");
		click(bind, R.id.get_activate_code);
		AppRun.waitUntil(() -> sms("13900000003") != null, "no code sent");
		type(bind, R.id.edit_activate_code, sms("13900000003"));
		save(bind, R.id.am_phone_title_bar);
		AppRun.waitUntil(bind::isFinishing, "phone not bound");
		returnResult(info, toBind, bind);
		// The bound number is shown masked: the first three digits, four stars, then the last
		// four.
		assertEquals("139****0003", text(info, R.id.phone));

		click(info, R.id.phone_layout);
		Intent toChange = AppRun.waitForStartedActivity();
		AboutMeEditBindingPhoneActivity change = AppRun.open(toChange);
		// Changing the phone needs the old number typed in. The code is sent to the new number and
		// read from there.
		type(change, R.id.old_phone, "13900000003");
		type(change, R.id.new_phone, "13900000033");
		click(change, R.id.get_bd_act_code);
		AppRun.waitUntil(() -> sms("13900000033") != null, "no code sent");
		type(change, R.id.edit_bd_act_code, sms("13900000033"));
		save(change, R.id.am_phone_bd_title_bar);
		AppRun.waitUntil(change::isFinishing, "phone not changed");
		returnResult(info, toChange, change);
		assertEquals("139****0033", text(info, R.id.phone));
		assertEquals("13900000033", user("wangwu").get("Phone").getAsString());
	}

	@Test
	public void showOwnQrCodeThatTheScannerReadsBack() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		AboutMeInfoActivity info = openInfo(main);
		click(info, R.id.qr_code_layout);
		AboutMeQRCodeActivity qr = AppRun.openNext(AboutMeQRCodeActivity.class);

		// The QR code URL comes from the logged-in user's record.
		String url = JfslApplication.getInstance().getCurrentUser().getQRCodeUrl();
		assertEquals("http://api.service.example:8080/qrcode/1.png", url);
		byte[] served = StubServer.FILES.get("qrcode/1.png");
		// The width of the served picture identifies it, so the wait below can tell it apart from
		// the placeholder drawable.
		int width = BitmapFactory.decodeByteArray(served, 0, served.length).getWidth();
		ImageView shown = (ImageView) qr.findViewById(R.id.qr_code_img);
		// the placeholder (no_img) is shown until the served picture has come
		AppRun.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == width, "the QR code is not shown");
		// This bitmap is later painted into a fake camera frame.
		Bitmap code = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		AppRun.draw(qr, "qr-code");

		// the "me" tab's scanner, its camera's preview showing the code: the code's text is shown
		click(openMe(main), R.id.am_qr_code_scaner);
		Intent toScanner = AppRun.waitForStartedActivity();
		QRCodeScanerActivity scanner = AppRun.open(toScanner);
		// The holder is passed to the callbacks below, because Robolectric does not create the
		// surface itself.
		SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
		// Each registered callback is called with `surfaceCreated` by hand. The scanner's
		// `mCamera` field is read right after, so it is expected to be set by then.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is not exposed by the scanner, so it is read from its field by name.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Size of a YUV 4:2:0 frame: a luminance plane of width×height bytes plus half as much
		// again for colour. For example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every luminance byte set to 255 gives a white background, so only the code's dark
		// modules stand out.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Each pixel's red channel becomes the luminance at row y+20, column x+20 (0 for
				// black, 255 for white), placing the code 20 pixels in from the top-left corner.
				// On a 640-wide frame, pixel (0,0) lands at index 20×640+20 = 12820. The code must
				// fit inside the frame together with the 20-pixel offset.
				frame[(y + 20) * size.width + x + 20] = (byte) Color.red(code.getPixel(x, y));
			}
		}
		// Delivers the frame through the camera's preview callback, as a real preview would.
		shadowOf(camera).invokePreviewCallback(frame);
		AppRun.waitUntil(scanner::isFinishing, "the code is not read");
		// The scanner's result goes to the "me" screen instance that started it. That screen then
		// opens the text screen.
		returnResult(AboutMeMainActivity.getInstence(), toScanner, scanner);
		Intent text = AppRun.waitForStartedActivity();
		assertEquals(QRCodeScanerTextActivity.class.getName(), text.getComponent().getClassName());
		// The decoded text, the user name, is passed in the "url" extra.
		assertEquals("zhangsan", text.getStringExtra("url"));
	}

	@Test
	public void districtsSwitchDeleteAddAndEditTheDeliveryAddress() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// Tapping the district name on the main tabs opens the district list.
		main.findViewById(R.id.distric_name).performClick();
		AboutMeDistrictActivity districts = AppRun.openNext(AboutMeDistrictActivity.class);
		assertEquals("阳光花园", text(districts, R.id.current_district_name));
		ListView others = (ListView) districts.findViewById(R.id.my_district_list);

		// Row 0 of the list of other districts is the one not current, the second seeded district.
		// Confirming switches to it.
		row(others, 0).performClick();
		clickInDialog("确定");
		AppRun.waitUntil(() -> "东软软件园".equals(text(districts, R.id.current_district_name)), "not switched");
		// The main tabs' header follows the switch.
		assertEquals("东软软件园", text(main, R.id.distric_name));

		// A long press on the row offers deletion. `performLongClick` returns true only when a
		// listener handled it.
		assertTrue(row(others, 0).performLongClick());
		clickInDialog("确认");
		// The deleted district was the only other one, so the list empties.
		AppRun.waitUntil(() -> others.getAdapter().getCount() == 0, "not deleted");

		// add: the districts near the user, 翠湖小区 not yet bound
		AppRun.tapTitleButton(districts, R.drawable.btn_plus_selector);
		Intent toAdd = AppRun.waitForStartedActivity();
		AboutMeBindingDistrictActivity add = AppRun.open(toAdd);
		ListView near = (ListView) add.findViewById(R.id.district_list);
		// The stub lists three districts near the user, and the one at position 1 is not yet
		// bound.
		AppRun.waitUntil(() -> near.getAdapter().getCount() == 3, "no districts near");
		assertEquals("翠湖小区", ((District) near.getAdapter().getItem(1)).getDistrict());
		// The same position is asserted above and clicked here, so the district added is the
		// unbound one.
		shadowOf(near).performItemClick(1);
		clickInDialog("确定");
		AppRun.waitUntil(add::isFinishing, "not added");
		returnResult(districts, toAdd, add);
		// The added district becomes the only entry among the others.
		assertEquals("翠湖小区", ((DistrictAddress) others.getAdapter().getItem(0)).getName());

		// The edit button on the current district opens its delivery address form.
		districts.findViewById(R.id.current_district_edit).performClick();
		Intent toEdit = AppRun.waitForStartedActivity();
		AboutMeEditAddressActivity edit = AppRun.open(toEdit);
		type(edit, R.id.am_add_real_name, "张小三");
		type(edit, R.id.am_add_phone, "13800000011");
		type(edit, R.id.am_add_detail, "B3座101");
		save(edit, R.id.am_address_edit_bar);
		AppRun.waitUntil(edit::isFinishing, "address not saved");
		returnResult(districts, toEdit, edit);

		// the next login brings the districts back as changed
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.waitForStartedActivity();
		// The switch survives a fresh login: the current district is still the one switched to.
		assertEquals("东软软件园", JfslApplication.getInstance().getCurrentUser().getDistrict());
		ArrayList<DistrictAddress> stored = new DistrictAddressControl(AppRun.app()).getDistrictAddressData();
		// Two districts remain: the current one and the one added. The one that was deleted does
		// not come back.
		assertEquals(2, stored.size());
		// The stored order is not relied on. The entry with district id "103" is the one whose
		// preferred flag and address are checked.
		DistrictAddress current = stored.get(0).getDistrictId().equals("103") ? stored.get(0) : stored.get(1);
		// The preferred flag "1" marks that entry as the current district.
		assertEquals("1", current.getPreferred());
		assertEquals("张小三", current.getRecvname());
		assertEquals("13800000011", current.getRecvmobile());
		assertEquals("B3座101", current.getAddressDetail());
	}

	@Test
	public void settingsNoImageRemindersClearCacheHelpAndAbout() throws Exception {
		// a goods picture that the app keeps on the card, and the neighbour list that it keeps
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// Opening a goods detail makes the app download and keep that picture, giving the cache
		// something to clear.
		DiscountJobsTest.home(main).findViewById(R.id.ad_img1).performClick();
		DiscountDetailActivity goods = AppRun.openNext(DiscountDetailActivity.class);
		AppRun.waitFor(() -> ((ListView) goods.findViewById(R.id.list)).getAdapter() != null, "no goods detail");
		// Tab 3 opens the neighbour page, which stores the neighbour list's timestamp under the
		// preference key below.
		main.getTabWidget().getChildAt(3).performClick();
		String neighbours = "neighbor_timeStamp_1_101";
		// Once the key is non-empty, the neighbour list has been fetched and stored.
		AppRun.waitUntil(() -> !"".equals(SharedPreferencesUtil.getFromFile(AppRun.app(), neighbours)), "no neighbour list");
		AboutMeMainActivity me = openMe(main);
		click(me, R.id.am_setting);
		AboutMeSettingActivity settings = AppRun.openNext(AboutMeSettingActivity.class);
		// The cache size shown must equal the byte size of the stub's placeholder picture, with a
		// "B" suffix. For example, a 1234-byte file must show "1234B".
		long picture = Files.size(Paths.get("stubs/server-files/img/placeholder.png"));
		AppRun.waitUntil(() -> (picture + "B").equals(text(settings, R.id.cache_size)), "no cache size");

		// The no-image switch starts checked. One click turns it off and stores "0" under
		// key_no_img at once, without waiting.
		assertTrue(((CompoundButton) settings.findViewById(R.id.amsw)).isChecked());
		settings.findViewById(R.id.amsw).performClick();
		assertEquals("0", SharedPreferencesUtil.getFromFile(AppRun.app(), "key_no_img"));

		click(settings, R.id.am_setting_msg);
		AboutMeMsgRemindActivity remind = AppRun.openNext(AboutMeMsgRemindActivity.class);
		// Turning message reminders off stores "0" and hides the layout holding the reminder
		// options.
		remind.findViewById(R.id.am_msg_sw).performClick();
		assertEquals("0", SharedPreferencesUtil.getFromFile(AppRun.app(), "key_message"));
		assertEquals(View.GONE, remind.findViewById(R.id.should_hide_layout_all).getVisibility());

		click(settings, R.id.am_setting_clear_cache);
		clickInDialog("确定");
		// The main looper runs for 200 ms of simulated time so delayed work from the clear can run
		// before the label is polled.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AppRun.waitUntil(() -> "0B".equals(text(settings, R.id.cache_size)), "cache not cleared");
		// Clearing the cache also resets the stored neighbour timestamp to "0".
		assertEquals("0", SharedPreferencesUtil.getFromFile(AppRun.app(), neighbours));
		AppRun.draw(settings, "settings");

		click(settings, R.id.am_setting_help);
		WebActivity help = AppRun.openNext(WebActivity.class);
		// The help page opens in a WebView. The test checks the URL last loaded there, not the
		// page content.
		assertEquals("http://www.community-portal.example/Mobile/article/detail/id/2556.html",
				shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

		click(settings, R.id.am_setting_about);
		AboutMeAboutjfls about = AppRun.openNext(AboutMeAboutjfls.class);
		assertEquals("当前版本：1.0", text(about, R.id.version_number));
	}

	@Test
	public void sendFeedbackFromSettings() {
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());
		click(me, R.id.am_setting);
		click(AppRun.openNext(AboutMeSettingActivity.class), R.id.am_setting_feed_back);
		AboutMeOptionFeedbackActivity feedback = AppRun.openNext(AboutMeOptionFeedbackActivity.class);
		type(feedback, R.id.option_feedback, "希望增加夜间配送");
		// The counter shows the length of the content typed so far out of 200. The text above has
		// 8 characters.
		assertEquals("8/200", text(feedback, R.id.option_num));
		// Saving without a mail address shows a hint on the screen and does not finish it.
		save(feedback, R.id.am_option_feedback_bar);
		// an empty mail is refused by the screen
		assertEquals("请留下您的邮箱，方便我们与您联系", text(feedback, R.id.option_tip));
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.option_email, "zhangsan@example.com");
		save(feedback, R.id.am_option_feedback_bar);
		AppRun.waitUntil(feedback::isFinishing, "feedback not sent");
		// The first suggestion recorded by the stub is the one just sent.
		JsonObject sent = StubServer.data.getAsJsonArray("suggestions").get(0).getAsJsonObject();
		assertEquals("希望增加夜间配送", sent.get("Content").getAsString());
		assertEquals("zhangsan@example.com", sent.get("Mail").getAsString());
		// The user id sent with the feedback is zhangsan's id in the stub data.
		assertEquals(1, sent.get("UserID").getAsInt());
	}

	@Test
	public void logOutReturnsToTheGuideWithPushStopped() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		AboutMeMainActivity me = openMe(main);
		click(me, R.id.am_setting);
		Intent toSettings = AppRun.waitForStartedActivity();
		AboutMeSettingActivity settings = AppRun.open(toSettings);
		click(settings, R.id.exit_login);
		// Logging out finishes the settings screen at once. Its result is then handed to the "me"
		// screen, which starts the guide.
		assertTrue(settings.isFinishing());
		returnResult(me, toSettings, settings);

		assertEquals(HomeActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		// The push service is the next service stopped by the app.
		assertEquals(MessagePushService.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(me.isFinishing());
		// The stored name and password are emptied, so the next start cannot log in automatically.
		assertEquals("", SharedPreferencesUtil.getFromFile(AppRun.app(), "UserName"));
		assertEquals("", SharedPreferencesUtil.getFromFile(AppRun.app(), "UserPassword"));
		// the closed home tab, once destroyed, receives no more broadcasts
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main.getLocalActivityManager().getActivity("0"));
		// No receiver of the home page's district-change type is left registered after that tab's
		// destroy.
		assertTrue(shadowOf(AppRun.app()).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.broadcastReceiver instanceof HomePageActivity.DistrictChangeBroadcastReceiver));
	}

	// ---------------- rules and error paths ----------------

	@Test
	public void unknownPhoneWrongCodesAndTakenNameAreRefused() throws Exception {
		click(openLoginFromGuide(), R.id.password_back);
		PasswordBackActivity back = AppRun.openNext(PasswordBackActivity.class);
		// The number is not registered, and any code is typed since the server refuses the phone
		// first.
		type(back, R.id.input_phone, "13800000099");
		type(back, R.id.input_validatecode, "1234");
		click(back, R.id.button);
		AppRun.waitUntil(() -> "号码没有注册".equals(ShadowToast.getTextOfLatestToast()), "unknown phone not refused");
		type(back, R.id.input_phone, "13800000001");
		click(back, R.id.get_validatecode);
		AppRun.waitUntil(() -> sms("13800000001") != null, "no code sent");
		// Types a code that is sure to be wrong: "4321" if the real code is "1234", otherwise
		// "1234".
		type(back, R.id.input_validatecode, sms("13800000001").equals("1234") ? "4321" : "1234");
		click(back, R.id.button);
		AppRun.waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()), "wrong code not refused");
		// The refusals left the seeded password unchanged.
		assertEquals("123456", user("zhangsan").get("Password").getAsString());

		// The phone registration form is opened directly, without going through the guide.
		Intent register = new Intent(AppRun.app(), PhoneRegisterActivity.class);
		PhoneRegisterActivity byPhone = AppRun.open(register);
		// lisi is an existing user, so the server refuses the name.
		registerByPhone(byPhone, "lisi");
		AppRun.waitUntil(() -> "用户名称已经存在".equals(ShadowToast.getTextOfLatestToast()), "taken name not refused");

		// by mail with a wrong picture code: the dialog closes over the form
		click(byPhone, R.id.subTitle_toMailRegister);
		MailRegisterActivity byMail = AppRun.openNext(MailRegisterActivity.class);
		type(byMail, R.id.input_phone, "sunqi@example.com");
		type(byMail, R.id.input_name, "sunqi");
		type(byMail, R.id.input_password, "abc123");
		// No picture code was requested on this form, so "1234" cannot match.
		type(byMail, R.id.input_validate_code, "1234");
		click(byMail, R.id.button);
		AppRun.waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()), "wrong picture code not refused");
		// The progress dialog must be closed after the refusal, not left over the form.
		assertFalse(dialogShows("正在注册…"));
		AppRun.draw(byMail, "mail-refused");
		// No user was added by any of the refusals, so the seeded count of three is unchanged.
		assertEquals(3, StubServer.data.getAsJsonArray("users").size());
		// with the server gone the dialog closes too
		StubServer.stop();
		// The same form is sent again with the server stopped, so the request fails at the network
		// level.
		click(byMail, R.id.button);
		AppRun.waitUntil(() -> "网络出现错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), "no network error shown");
		assertFalse(dialogShows("正在注册…"));
	}

	@Test
	public void orderBadgesHideAtZeroAndShow99PlusFromOneHundred() {
		// Seeded order 101 is an unpaid order and serves as the template for the copies.
		JsonObject unpaid = order("101");
		// 98 copies plus the two seeded unpaid orders make 100 unpaid orders, one more than the 99
		// the badge can show. The ids "90" through "997" are distinct strings.
		for (int i = 0; i < 98; i++) {
			JsonObject copy = unpaid.deepCopy();
			copy.addProperty("Id", "9" + i);
			StubServer.data.getAsJsonArray("orders").add(copy);
		}
		// Both unreceived orders are completed, so the unreceived count falls to zero.
		order("107").addProperty("Ostatus", "complete");
		order("108").addProperty("Ostatus", "complete");
		// The first good of each completed order is marked as appraised, leaving nothing to
		// evaluate.
		for (String id : new String[] { "107", "108", "109", "110" }) {
			order(id).getAsJsonArray("GoodList").get(0).getAsJsonObject().addProperty("State", "appraisal");
		}
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());

		// At 100 the badge shows "99+" instead of the number.
		AppRun.waitUntil(() -> "99+".equals(text(me, R.id.wait_pay_number)), "100 unpaid orders not shown as 99+");
		// Badges with a zero count are hidden, not shown as "0".
		assertEquals(View.GONE, me.findViewById(R.id.wait_receipt_number).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.wait_evaluate_number).getVisibility());
	}

	@Test
	public void districtsPastTheLimitAreRefused() {
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());
		// the server's limit falls to the two districts the user has
		StubServer.data.addProperty("maxDistrict", "2");
		// The "my districts" entry on the "me" tab opens the district list.
		click(me, R.id.am_my_bind);
		AboutMeDistrictActivity districts = AppRun.openNext(AboutMeDistrictActivity.class);
		AppRun.tapTitleButton(districts, R.drawable.btn_plus_selector);
		AboutMeBindingDistrictActivity add = AppRun.openNext(AboutMeBindingDistrictActivity.class);
		ListView near = (ListView) add.findViewById(R.id.district_list);
		AppRun.waitUntil(() -> near.getAdapter().getCount() == 3, "no districts near");
		shadowOf(near).performItemClick(1);
		clickInDialog("确定");
		// The server refuses the third district with a toast, and the add screen stays open.
		AppRun.waitUntil(() -> "次数太多".equals(ShadowToast.getTextOfLatestToast()), "not refused by the server");
		assertFalse(add.isFinishing());
		// The server state still holds only the user's two districts.
		assertEquals(2, user("zhangsan").getAsJsonArray("Districts").size());

		// the app's own limit (from the next login) stops it before the list opens
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.waitForStartedActivity();
		// After the new login, the district list is opened directly from a fresh intent.
		AboutMeDistrictActivity again = AppRun.open(new Intent(AppRun.app(), AboutMeDistrictActivity.class));
		AppRun.tapTitleButton(again, R.drawable.btn_plus_selector);
		// The app's own limit dialog appears on the plus tap, before any list screen is started.
		assertTrue(dialogShows("最多只能添加5个小区"));
		// A null here means nothing was started after the plus tap.
		assertEquals(null, shadowOf(AppRun.app()).getNextStartedActivity());
	}

	// ---------------- helpers ----------------

	/** The user with this Name, in the server's state. */
	static JsonObject user(String name) {
		// `StubServer.find` gives null when no match exists. The AssertionError names the missing
		// user instead of letting a later call fail without saying which one.
		JsonObject user = StubServer.find("users", "Name", name);
		if (user == null) {
			throw new AssertionError("no user " + name);
		}
		return user;
	}

	/** Registers name with phone 13900000009 and password abc123, typing the code that the server sent by SMS. */
	static void registerByPhone(PhoneRegisterActivity byPhone, String name) {
		type(byPhone, R.id.input_phone, "13900000009");
		type(byPhone, R.id.input_name, name);
		type(byPhone, R.id.input_password, "abc123");
		// The code is requested first, and the wait ensures the server has recorded the SMS before
		// it is read.
		click(byPhone, R.id.get_validate_code);
		AppRun.waitUntil(() -> sms("13900000009") != null, "no code sent");
		type(byPhone, R.id.input_validate_code, sms("13900000009"));
		click(byPhone, R.id.button);
	}

	/** The "me" tab's header opens the profile. */
	static AboutMeInfoActivity openInfo(JfslMainTabActivity main) {
		// Goes through the "me" tab each time, so the profile is opened as a user would open it.
		click(openMe(main), R.id.info_layout);
		return AppRun.openNext(AboutMeInfoActivity.class);
	}

	/** Taps the title bar's save button. */
	static void save(Activity activity, int titleBarId) {
		((TitleBarView) activity.findViewById(titleBarId)).getSaveButton().performClick();
		// Each save is followed by `AppRun.idle`, as `openMe` does after its tab click.
		AppRun.idle();
	}

	static int avatarWidth(AboutMeMainActivity me) {
		// The avatar must already be a BitmapDrawable. Any other drawable, such as a resource
		// placeholder, makes this cast throw.
		return ((BitmapDrawable) ((ImageView) me.findViewById(R.id.myimg)).getDrawable()).getBitmap().getWidth();
	}

	/** Taps the "me" tab (tab 4) of the main tabs. */
	static AboutMeMainActivity openMe(JfslMainTabActivity main) {
		// The tab at index 4 holds the "me" screen. The embedded activity is fetched by the id "4"
		// from the tabs' LocalActivityManager.
		main.getTabWidget().getChildAt(4).performClick();
		AppRun.idle();
		return (AboutMeMainActivity) main.getLocalActivityManager().getActivity("4");
	}

	/** The seeded order with this Id, in the server's state. */
	static JsonObject order(String id) {
		// Same lookup and failure message as `user`, on the stub's "orders" array matched by "Id".
		JsonObject order = StubServer.find("orders", "Id", id);
		if (order == null) {
			throw new AssertionError("no order " + id);
		}
		return order;
	}

	/** Nothing stored: the start opens the guide, whose login button opens LoginActivity. */
	private static LoginActivity openLoginFromGuide() {
		// A fresh start each time, with nothing stored, so the guide is always the first screen.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppRun.open(AppRun.waitForStartedActivity());
		click(home, R.id.login_btn);
		return AppRun.openNext(LoginActivity.class);
	}

	/**
	 * Sets the text directly on the view. No key events are sent.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The last text the server sent to the phone (what the user reads in the SMS), or null. */
	static String sms(String phone) {
		// The stub's "sms" object maps each phone number to the last text sent. A number that has
		// received nothing gives null here.
		JsonObject sms = StubServer.data.getAsJsonObject("sms");
		return sms.has(phone) ? sms.get(phone).getAsString() : null;
	}
}
