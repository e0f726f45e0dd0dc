package com.neusoft.jfsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Notifier;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.path.android.jobqueue.JobManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import stubserver.ChatServer;
import stubserver.StubServer;

/**
 * The start that the job tests share: the stub server, the app's own auto-login of a stored account
 * from LoadingActivity, the main tabs as Android opens and binds them, and waiting for what the app's
 * worker threads post back to the main thread.
 */
public class AppRun {

	public static final String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";

	/** The push service that openMainTabs created, destroyed by stopServer. */
	public static ServiceController<MessagePushService> pushService;

	/**
	 * Starts the stub server and its chat server with the seed state, and the app as a new process on a
	 * device with its SD card in (call from @Before). Robolectric starts a new app for each test while
	 * the JVM keeps the app's statics: the Notifier and store list of an earlier test's app are dropped, and the card,
	 * emptied, stays at the path that the app's Constants took in the first test.
	 */
	public static void startServer() throws Exception {
		StubServer.start();
		ChatServer.start();
		ReflectionHelpers.setStaticField(Notifier.class, "instance", null);
		JfslApplication.storeType.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = new File(Constants.LOCAL_FOLDER_PATH).getParentFile();
		if (card.exists()) {
			try (Stream<Path> files = Files.walk(card.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
	}

	/** Starts the servers before each test and stops them after it: the rule that the job tests share. */
	public static TestRule servers() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				startServer();
			}

			@Override
			protected void after() {
				stopServer();
			}
		};
	}

	/**
	 * Stops the push service, the app's job queue (whose threads would outlive the test, and which a new
	 * app process would not have), the chat server and the stub server (call from @After). Before the
	 * servers stop, the app's worker threads end and what they post runs: posted later, it would run
	 * while Robolectric sets up the next test's app on the same main looper.
	 */
	public static void stopServer() {
		stopJobQueue();
		if (pushService != null) {
			pushService.destroy();
			pushService = null;
		}
		waitUntil(() -> !appCodeRunsOnAnotherThread(), "the app's worker threads did not end");
		idle();
		ChatServer.stop();
		StubServer.stop();
	}

	private static void stopJobQueue() {
		JobManager earlier = ReflectionHelpers.getStaticField(Util.class, "sJobManager");
		if (earlier != null) {
			earlier.stop();
			earlier.clear();
			ReflectionHelpers.setStaticField(Util.class, "sJobManager", null);
		}
	}

	private static boolean appCodeRunsOnAnotherThread() {
		return Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(thread -> thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
						&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.neusoft.jfsl.")));
	}

	/** The device's microphone: what it records is in the recorder's output file from its start. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		public static final byte[] VOICE = "#!AMR\n recorded voice".getBytes(StandardCharsets.UTF_8);

		@Implementation
		@Override
		protected void start() {
			super.start();
			try {
				Files.write(Paths.get(getOutputPath()), VOICE);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores an account as a returning user's, as LoginActivity stores it. */
	public static void storeAccount(String name, String password) {
		SharedPreferencesUtil.saveToFile(app(), "isAnony", "0");
		SharedPreferencesUtil.saveToFile(app(), "UserName", name);
		SharedPreferencesUtil.saveToFile(app(), "UserPassword", Util.md5(Util.sha1(password) + UC_AUTH_KEY));
	}

	/** zhangsan / 123456 logs in by the app's own auto-login; the main tabs open on the home tab. */
	public static JfslMainTabActivity loginAndOpenMainTabs() {
		return loginAndOpenMainTabs("zhangsan", "123456");
	}

	public static JfslMainTabActivity loginAndOpenMainTabs(String name, String password) {
		storeAccount(name, password);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		return openMainTabs(waitForStartedActivity());
	}

	/** Creates and binds MessagePushService as Android does when the main tabs bind it, then opens them. */
	public static JfslMainTabActivity openMainTabs(Intent intent) {
		pushService = Robolectric.buildService(MessagePushService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), MessagePushService.class), pushService.get().onBind(null));
		JfslMainTabActivity main = Robolectric.buildActivity(JfslMainTabActivity.class, intent).setup().get();
		idle();
		return main;
	}

	/** Builds and shows the activity that an intent the app started names, as Android would. */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next activity that the app starts, after checking that it is of the given class. */
	public static <T extends Activity> T openNext(Class<T> expected) {
		Intent next = waitForStartedActivity();
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return open(next);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until an activity is started (the app's worker threads call the server). */
	public static Intent waitForStartedActivity() {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, "no activity started");
		return next[0];
	}

	/** Runs the main looper until the condition holds, for up to 15 s. */
	public static void waitUntil(BooleanSupplier condition, String failure) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError(failure);
	}

	// ---------------- what the tests do on screens ----------------

	/** The text that the TextView with this id shows. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first view in this tree that matches, or null. */
	public static View find(View view, Predicate<View> matches) {
		if (matches.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), matches);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first shown TextView in this tree whose text is text (spaces around it aside), or null. */
	public static TextView findText(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE
				&& text.equals(((TextView) v).getText().toString().trim()));
	}

	/**
	 * Draws the activity's window as the screen shows it (in native graphics a drawing fault throws
	 * here); with -Dscreens=DIR it is also saved as DIR/name.png, to be looked at.
	 */
	public static Bitmap draw(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		if (System.getProperty("screens") != null) {
			new File(System.getProperty("screens")).mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("screens"), name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return bitmap;
	}

	/** Taps the title bar's text-less button that shows this drawable (btn_save, btn_more, btn_cart...). */
	public static void tapTitleButton(Activity activity, int drawable) {
		View button = find(activity.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
				&& ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
		assertNotNull("no title button " + activity.getResources().getResourceEntryName(drawable), button);
		button.performClick();
		idle();
	}

	/** Taps the view with this id. */
	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	/** Taps the view showing this text in the latest open dialog that has it. */
	public static void clickInDialog(String text) {
		View view = inDialogs(text);
		assertNotNull("no " + text + " in an open dialog", view);
		view.performClick();
		idle();
	}

	public static boolean dialogShows(String text) {
		return inDialogs(text) != null;
	}

	private static View inDialogs(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View found = dialogs.get(i).isShowing() ? findText(dialogs.get(i).getWindow().getDecorView(), text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view and checks the screen that the app starts and the extras it hands on. */
	public static Intent clickOpens(View view, Class<?> screen, String... extras) {
		assertTrue(view.performClick());
		Intent next = waitForStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], String.valueOf(next.getExtras().get(extras[i])));
		}
		return next;
	}

	/** Hands the result that the started activity finished with back to the one that started it. */
	public static void returnResult(Activity caller, Intent started, Activity callee) {
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** The user comes back to a screen that stayed open below: Android pauses and resumes it. */
	public static void returnTo(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	/** A row of a list as its adapter makes it (with the listeners it sets). */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A finger pulling the view down and letting go. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** A finger dragging the view up by most of its height and letting go. */
	public static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		int bottom = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bottom, 0));
		for (int y = bottom - 20; y >= 10; y -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom - y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	/** Runs the main looper, 20 ms of its clock (a frame) at a time, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, String failure) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		}, failure);
	}

	/** Waits until the list holds count rows (headers aside) and shows the first. */
	public static void waitForRows(ListView list, int count) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == count && list.getLastVisiblePosition() >= list.getHeaderViewsCount(),
				"not " + count + " rows");
	}
}
