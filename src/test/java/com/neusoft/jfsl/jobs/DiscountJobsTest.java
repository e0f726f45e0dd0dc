package com.neusoft.jfsl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.ActivityListActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountMainActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.ServiceDetailActivity;
import com.neusoft.jfsl.activity.ServiceHelpMeActivity;
import com.neusoft.jfsl.activity.ServicePhoneActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.view.TitleBarView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page, activities, shake lottery, store, cart, check-out and payment, from the app's
 * start against the stub server (stubs/server/stubserver/HomeApi.java, DiscountApi.java).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountJobsTest {

	private static final String WEB = "http://api.service.example:8080/web/";

	@Before
	public void startServer() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stopServer() {
		AppRun.stopServer();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger pulling the view down and letting go. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 650; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 650, 0));
	}

	/** Runs the main looper, a frame at a time, until the list holds count rows (headers aside) and shows the first. */
	private static void waitForRows(ListView list, int count) {
		AppRun.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
					- list.getFooterViewsCount() == count && list.getChildCount() > list.getHeaderViewsCount();
		}, "not " + count + " rows");
	}

	private static HomePageActivity home(JfslMainTabActivity main) {
		final HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("0");
		AppRun.waitUntil(() -> text(home, R.id.active2_title).length() > 0 && text(home, R.id.coll_img1_title).length() > 0, "home feed not shown");
		return home;
	}

	@Test
	public void homeFeedShowsTheDistrictsBlocksAndReloadsOnPullDown() {
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());

		assertEquals("有机蔬菜礼盒", text(home, R.id.coll_img1_title));
		assertEquals("邻里活动", text(home, R.id.active1_title));
		assertEquals("便民服务", text(home, R.id.active2_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.content2_layout).getVisibility());
		assertTrue(Integer.parseInt(text(home, R.id.hours1) + text(home, R.id.hours2)) > 0);

		JfslApplication.getInstance().getCurrentUser().setDistrictId("102");
		pullDown(home.findViewById(R.id.refresh_root));
		AppRun.waitUntil(() -> "翠湖服务".equals(text(home, R.id.active2_title)), "feed not reloaded");
		assertEquals("翠湖活动", text(home, R.id.active1_title));
	}

	/** Clicks the view and checks the screen that the app starts and the extras it hands on. */
	private static Intent clickOpens(View view, Class<?> screen, String... extras) {
		assertTrue(view.performClick());
		Intent next = AppRun.waitForStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], String.valueOf(next.getExtras().get(extras[i])));
		}
		return next;
	}

	@Test
	public void homeTilesBannersAndNavIconsOpenTheirScreens() {
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		View banner0 = pager.findViewWithTag(0);
		View banner1 = pager.findViewWithTag(1);

		clickOpens(banner0, DiscountMainActivity.class, "title", "便利店开业");
		assertEquals("3", JfslApplication.getInstance().getOrgType());
		clickOpens(banner1, WebActivity.class, "KEY_URL", WEB + "week.html");
		clickOpens(home.findViewById(R.id.coll_img2), CollectiveShopDetailActivity.class, "targetId", "502", "title", "进口车厘子2kg");
		clickOpens(home.findViewById(R.id.ad_img1), DiscountDetailActivity.class, "ID", "1001", "TYPE", "CODE", "title", "大米特价");
		clickOpens(home.findViewById(R.id.ad_img2), DiscountMainActivity.class, "cate_id", "10", "title", "粮油专区");
		clickOpens(home.findViewById(R.id.ad_img3), WebActivity.class, "KEY_URL", WEB + "sale.html", "title", "优惠说明");
		clickOpens(home.findViewById(R.id.subject1_img1), ServiceDetailActivity.class, "position", "1", "title", "物业公告");
		clickOpens(home.findViewById(R.id.subject2_img1), WebActivity.class, "KEY_URL", WEB + "clinic.html");

		clickOpens(home.findViewById(R.id.information_img), ServiceDetailActivity.class, "position", "151");
		clickOpens(home.findViewById(R.id.telephone_img), ServicePhoneActivity.class);
		AppRun.waitUntil(() -> JfslApplication.storeType.get("url") != null, "service list not loaded");
		clickOpens(home.findViewById(R.id.supermark_img), DiscountMainActivity.class);
		clickOpens(home.findViewById(R.id.life_img), ServiceHelpMeActivity.class);
	}

	@Test
	public void activityListOpensAnActivitysWebPage() {
		AppRun.loginAndOpenMainTabs();
		// nothing in the app starts the activity list: it is started as its code reads it, with no extras
		ActivityListActivity list = AppRun.open(new Intent(AppRun.app(), ActivityListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitForRows(rows, 2);
		LinearLayout first = (LinearLayout) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.layout);
		assertEquals("冬季社区联欢会", ((TextView) first.getChildAt(0).findViewById(10011)).getText().toString());

		Intent web = clickOpens(first.getChildAt(2), WebActivity.class, "KEY_URL", WEB + "fire.html", "title", "消防演练通知");
		WebActivity page = AppRun.open(web);
		assertEquals(WEB + "fire.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("消防演练通知", ((TitleBarView) page.findViewById(R.id.title_bar)).getTitle());
	}
}
