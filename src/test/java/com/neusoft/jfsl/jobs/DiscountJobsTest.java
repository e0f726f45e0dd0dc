/*
 * Robolectric tests for the shopping side of the app, each of which starts from a login and walks
 * the real screens against StubServer's data. Shared helpers open the store, a category, the cart
 * or a good's detail, and wait until each screen has drawn the rows or text that prove its data
 * arrived. Assertions then read the views, the intents the app starts, toasts and dialogs, or the
 * stub's lists such as carts, orders and homeAds, which some tests change first. Hand-offs to
 * other screens are resolved by opening the started intent with AppRun.open, or by passing a
 * result back through receiveResult or returnResult. Counts and prices chain from the stub's seed
 * data: the cart starts with one rice at 45.00 and two milk at 8.50 each.
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.text;
import static com.neusoft.jfsl.AppRun.findText;
import static com.neusoft.jfsl.AppRun.clickOpens;
import static com.neusoft.jfsl.AppRun.returnResult;
import static com.neusoft.jfsl.AppRun.returnTo;
import static com.neusoft.jfsl.AppRun.row;
import static com.neusoft.jfsl.AppRun.pullDown;
import static com.neusoft.jfsl.AppRun.waitFor;
import static com.neusoft.jfsl.AppRun.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.neusoft.jfsl.activity.AboutMeEditAddressActivity;
import com.neusoft.jfsl.activity.AboutMeVoucherActivity;
import com.neusoft.jfsl.activity.ActivityListActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountCartListActivity;
import com.neusoft.jfsl.activity.DiscountCartOrderActivity;
import com.neusoft.jfsl.activity.DiscountCategoryActivity;
import com.neusoft.jfsl.activity.DiscountCommentActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountMainActivity;
import com.neusoft.jfsl.activity.DiscountOrderActivity;
import com.neusoft.jfsl.activity.DiscountSurePayActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.ServiceDetailActivity;
import com.neusoft.jfsl.activity.SearchGoodsActivity;
import com.neusoft.jfsl.activity.ServiceHelpMeActivity;
import com.neusoft.jfsl.activity.ServiceShareActivity;
import com.neusoft.jfsl.activity.ServicePhoneActivity;
import com.neusoft.jfsl.activity.ShakeActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LotteryDetailActivity;
import com.neusoft.jfsl.api.model.AmVoucherModel;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.datacontrol.BrowseHistoryDataControl;
import com.neusoft.jfsl.view.BldView;
import com.neusoft.jfsl.view.TitleBarView;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The home page, activities, shake lottery, store, cart, check-out and payment, from the app's
 * start against the stub server (stubs/server/stubserver/HomeApi.java, DiscountApi.java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscountJobsTest {

	/**
	 * Base address of the stub's web pages. Expected KEY_URL extras are built from it, so a page's
	 * address must keep exactly this prefix and case.
	 */
	private static final String WEB = "http://api.service.example:8080/web/";

	/**
	 * JUnit applies the rule from AppRun.servers() around each test; the stub data edits made in a
	 * test are read under it.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	/** Opens a goods detail and waits until it is shown. */
	private static DiscountDetailActivity openDetail(Intent intent) {
		// A detail is counted as shown once its list has an adapter, which is set after the good's
		// data has loaded.
		DiscountDetailActivity detail = AppRun.open(intent);
		waitFor(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter() != null, "detail not shown");
		return detail;
	}

	/** Waits until the cart badge of a screen's title bar shows count (none for 0). */
	private static void waitForBadge(Activity screen, int count) {
		// The check stays false until the title bar has its badge TextView. A hidden badge parent
		// counts as 0, so a count of 0 matches an empty cart whatever number the badge still
		// holds.
		TitleBarView bar = (TitleBarView) screen.findViewById(R.id.title_bar);
		waitFor(() -> bar.getBuyAmountTextView() != null
				&& (((View) bar.getBuyAmountTextView().getParent()).getVisibility() == View.VISIBLE ? bar.getBuyAmount() : 0) == count,
				"cart badge not " + count);
	}

	/** The store's goods of a section cell (a category), as the store's list shows them. */
	private static ListView openCategory(DiscountMainActivity store, String cell, int rows) {
		((View) waitForText(store, cell).getParent()).performClick();
		// The section cell's parent is clicked because the listener sits on the cell, not on its
		// text. The store's single goods list then holds the chosen category.
		ListView goods = (ListView) store.findViewById(R.id.lv_goods);
		waitForRows(goods, rows);
		return goods;
	}

	/** The store's cart, once it shows its one store. */
	static DiscountCartListActivity openCart(DiscountMainActivity store) {
		// The cart is reached through the store's title-bar cart button. Waiting for one row in
		// lv_order means its single store block is laid out, so callers can reach its goods
		// through shownRow(…, 1).
		AppRun.tapTitleButton(store, R.drawable.btn_cart);
		DiscountCartListActivity cart = AppRun.openNext(DiscountCartListActivity.class);
		waitForRows((ListView) cart.findViewById(R.id.lv_order), 1);
		return cart;
	}

	/** The list's row at position as it is laid out (the cart's rows act on its adapter's state). */
	private static View shownRow(ListView list, int position) {
		// Only laid-out rows are children of the list, so the adapter position is shifted by the
		// first visible one. A position that is off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until the activity shows text. */
	private static TextView waitForText(Activity activity, String text) {
		// The text is searched again after the wait, so the returned view is the one shown at that
		// moment.
		waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null, text + " not shown");
		return findText(activity.getWindow().getDecorView(), text);
	}

	/** The titles of the goods rows that the list shows. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer positions are skipped. Each row is built afresh through the adapter's
		// getView with no recycled view, so every row is read, including rows off screen.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_title)).getText().toString());
		}
		return titles;
	}

	/** zhangsan's store (便利店, orgtype 3), opened by the home page's store icon. */
	static DiscountMainActivity openStore() {
		// The home page is opened through the main tabs, and the store icon is used only after the
		// application's storeType map has a "url".
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		AppRun.waitUntil(() -> JfslApplication.storeType.get("url") != null, "service list not loaded");
		home.findViewById(R.id.supermark_img).performClick();
		DiscountMainActivity store = AppRun.openNext(DiscountMainActivity.class);
		// "今日特价" is taken as the sign that the store's page has loaded its sections.
		waitForText(store, "今日特价");
		return store;
	}

	/** The home tab, once all five blocks of the feed are shown. */
	static HomePageActivity home(JfslMainTabActivity main) {
		// The local activity manager keeps the home tab under id "0". The wait needs the banner
		// pager's adapter and all four content blocks visible.
		final HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("0");
		int[] blocks = { R.id.content1_layout, R.id.content2_layout, R.id.content3_layout, R.id.content4_layout };
		waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null
				&& Arrays.stream(blocks).allMatch(id -> home.findViewById(id).getVisibility() == View.VISIBLE), "home feed not shown");
		return home;
	}

	@Test
	public void homeFeedShowsTheDistrictsBlocksAndReloadsOnPullDown() {
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());

		assertEquals("有机蔬菜礼盒", text(home, R.id.coll_img1_title));
		assertEquals("邻里活动", text(home, R.id.active1_title));
		assertEquals("便民服务", text(home, R.id.active2_title));
		assertEquals(2, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		// the group buy's deadline is years ahead: the countdown shows hours
		waitFor(() -> (text(home, R.id.hours1) + text(home, R.id.hours2)).matches("[1-9]\\d|\\d[1-9]"), "no countdown");

		// Switching the current user's district to 102 before the pull-down makes the reload fetch
		// that district's activity blocks. The titles then change to the 翠湖 ones.
		JfslApplication.getInstance().getCurrentUser().setDistrictId("102");
		pullDown(home.findViewById(R.id.refresh_root));
		waitFor(() -> "翠湖服务".equals(text(home, R.id.active2_title))
				&& "翠湖活动".equals(text(home, R.id.active1_title)), "feed not reloaded");
	}

	@Test
	public void homeTilesBannersAndNavIconsOpenTheirScreens() {
		// a web address keeps its case
		StubServer.find("homeAds", "Title", "社区活动周").addProperty("TargetUrl", WEB + "Week.html");
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Banners are found by their tag. The second one appearing is taken to mean both are in
		// the pager.
		waitFor(() -> pager.findViewWithTag(1) != null, "banners not shown");
		View banner0 = pager.findViewWithTag(0);
		View banner1 = pager.findViewWithTag(1);

		// The first banner opens the store and sets the application's org type to "3", which later
		// store steps depend on.
		clickOpens(banner0, DiscountMainActivity.class, "title", "便利店开业");
		assertEquals("3", JfslApplication.getInstance().getOrgType());
		clickOpens(banner1, WebActivity.class, "KEY_URL", WEB + "Week.html");
		clickOpens(home.findViewById(R.id.coll_img2), CollectiveShopDetailActivity.class, "targetId", "502", "title", "进口车厘子2kg");
		clickOpens(home.findViewById(R.id.ad_img1), DiscountDetailActivity.class, "ID", "1001", "TYPE", "CODE", "title", "大米特价");
		clickOpens(home.findViewById(R.id.ad_img2), DiscountMainActivity.class, "cate_id", "10", "title", "粮油专区");
		clickOpens(home.findViewById(R.id.ad_img3), WebActivity.class, "KEY_URL", WEB + "sale.html", "title", "优惠说明");
		clickOpens(home.findViewById(R.id.subject1_img1), ServiceDetailActivity.class, "position", "1", "title", "物业公告");
		clickOpens(home.findViewById(R.id.subject2_img1), WebActivity.class, "KEY_URL", WEB + "clinic.html");

		// The nav icons follow. The store icon is tapped only after the service list has loaded
		// its "url".
		clickOpens(home.findViewById(R.id.information_img), ServiceDetailActivity.class, "position", "151");
		clickOpens(home.findViewById(R.id.telephone_img), ServicePhoneActivity.class);
		AppRun.waitUntil(() -> JfslApplication.storeType.get("url") != null, "service list not loaded");
		clickOpens(home.findViewById(R.id.supermark_img), DiscountMainActivity.class);
		clickOpens(home.findViewById(R.id.life_img), ServiceHelpMeActivity.class);

		// a refresh that finds no banners keeps the shown ones working
		JsonArray ads = StubServer.list("homeAds");
		// The homeAds list is emptied in place, so the next home request returns no banners while
		// other blocks still change.
		while (ads.size() > 0) {
			ads.remove(0);
		}
		StubServer.find("homeActivities", "Title", "邻里活动").addProperty("Title", "邻里新活动");
		pullDown(home.findViewById(R.id.refresh_root));
		// mRequestCount, read by reflection, reaching 0 means every request of the refresh has
		// answered. Only then does banner0 prove that the earlier banners still work.
		waitFor(() -> "邻里新活动".equals(text(home, R.id.active1_title))
				&& (int) ReflectionHelpers.getField(home, "mRequestCount") == 0, "feed not reloaded");
		clickOpens(banner0, DiscountMainActivity.class, "title", "便利店开业");
	}

	@Test
	public void categoryAndGoodsPromotionsFromAFreshStartReachTheListTheCartAndAnOrder() throws Exception {
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		AppRun.waitUntil(() -> JfslApplication.storeType.get("url") != null, "service list not loaded");
		// no store tile first: the category's target names its store
		DiscountMainActivity oils = AppRun.open(clickOpens(home.findViewById(R.id.ad_img2), DiscountMainActivity.class, "cate_id", "10"));
		// The category target opens the store on category 10, and its first page shows 10 goods.
		waitForRows((ListView) oils.findViewById(R.id.lv_goods), 10);
		AppRun.draw(oils, "category-promotion");

		DiscountDetailActivity rice = openDetail(clickOpens(home.findViewById(R.id.ad_img1), DiscountDetailActivity.class, "ID", "1001"));
		rice.findViewById(R.id.btn_add_cart).performClick();
		// Adding raises the badge from the seeded 3 to 4, and the server's rice line goes from 1
		// to 2.
		waitForBadge(rice, 4);
		assertEquals(2, StubServer.find("carts", "ProductId", "1001").get("Num").getAsInt());
		DiscountOrderActivity order = AppRun.open(clickOpens(rice.findViewById(R.id.btn_buy_now), DiscountOrderActivity.class, "TYPE", "3"));
		// The order screen shows the price unformatted ("45.0"), but the pay screen receives it
		// with two decimals as the PRICE "45.00".
		waitFor(() -> "45.0".equals(text(order, R.id.tv_price)), "good not shown");
		AppRun.draw(order, "buy-now");
		clickOpens(order.findViewById(R.id.btn_order_submit), DiscountSurePayActivity.class, "PRICE", "45.00");
	}

	@Test
	public void activityListOpensAnActivitysWebPage() {
		AppRun.loginAndOpenMainTabs();
		// nothing in the app starts the activity list: it is started as its code reads it, with no extras
		ActivityListActivity list = AppRun.open(new Intent(AppRun.app(), ActivityListActivity.class));
		// Two activity rows must load. The first row's layout holds the activity's views as
		// children, and child 2 is the one that opens its page.
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitForRows(rows, 2);
		LinearLayout first = (LinearLayout) shownRow(rows, rows.getHeaderViewsCount()).findViewById(R.id.layout);
		assertEquals("冬季社区联欢会", ((TextView) first.getChildAt(0).findViewById(10011)).getText().toString());

		Intent web = clickOpens(first.getChildAt(2), WebActivity.class, "KEY_URL", WEB + "fire.html", "title", "消防演练通知");
		WebActivity page = AppRun.open(web);
		// The web screen is opened as well, to check that its WebView loads the address from
		// KEY_URL and that the title bar shows the passed title.
		assertEquals(WEB + "fire.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("消防演练通知", ((TitleBarView) page.findViewById(R.id.title_bar)).getTitle());
	}

	/** Opens the shake screen from the main tabs' "+" menu, with an accelerometer and sounds that play. */
	private static ShakeActivity openShake(JfslMainTabActivity main) {
		// Robolectric has no accelerometer by default, so one is added before the shake screen
		// registers for it.
		SensorManager sensors = (SensorManager) AppRun.app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every media source reports a 500 ms length, so the shake screen's sounds can be prepared
		// and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		main.findViewById(R.id.btn_more).performClick();
		// In the "more" popup, the item tagged 2 is the one that opens the shake screen.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(2).performClick();
		return AppRun.openNext(ShakeActivity.class);
	}

	/** Two accelerometer readings 100 ms apart (on the clock and in time), far enough apart to be a shake; then the 2 s the screen waits. */
	private static void shake() throws InterruptedException {
		SensorManager sensors = (SensorManager) AppRun.app().getSystemService(Context.SENSOR_SERVICE);
		// Readings of 0 and then 100 on all three axes give a large enough change between two
		// events to count as a shake.
		for (float value : new float[] { 0, 100 }) {
			SensorEvent event = SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { value, value, value }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
			// The Robolectric clock and the real clock both advance 100 ms, so the event
			// timestamps and any real-time checks see the same gap.
			SystemClock.sleep(100);
			Thread.sleep(100);
		}
		// The main looper is then run 2 s ahead, over the wait the screen takes before it draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void shakeWinsAPrizeWhichIsThenClaimed() throws InterruptedException {
		ShakeActivity shake = openShake(AppRun.loginAndOpenMainTabs());
		// The seeded user has 2 shakes left; a drawn shake must lower that to 1 and show a prize
		// dialog naming the voucher.
		AppRun.waitUntil(() -> "2".equals(text(shake, R.id.rest_count)), "shakes left not shown");

		shake();
		AppRun.waitUntil(() -> "1".equals(text(shake, R.id.rest_count)), "shake not drawn");
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sucess_content).contains("十元代金券"));

		AppRun.tapTitleButton(shake, R.drawable.btn_lottery_selector);
		LotteryDetailActivity prizes = AppRun.openNext(LotteryDetailActivity.class);
		ListView rows = (ListView) prizes.findViewById(R.id.lottery_detail_list);
		// The prize list has 3 rows, and the newest, the prize just won, comes first after the
		// headers.
		waitForRows(rows, 3);
		View newest = shownRow(rows, rows.getHeaderViewsCount());
		assertEquals("十元代金券", ((TextView) newest.findViewById(R.id.lottery_name)).getText().toString());
		TextView state = (TextView) newest.findViewById(R.id.lottery_state);
		assertEquals(prizes.getString(R.string.lottery_not_get), state.getText().toString());
		// Tapping the not-yet-claimed state opens a confirm dialog, and pop_commit claims the
		// prize. The row's own text then turns to "had got".
		state.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_commit).performClick();
		AppRun.waitUntil(() -> prizes.getString(R.string.lottery_had_got).equals(state.getText().toString()), "prize not claimed");
	}

	@Test
	public void storeMainPageShowsFrequentlyBoughtGoodsAndSections() throws Exception {
		DiscountMainActivity store = openStore();

		View page = store.getWindow().getDecorView();
		assertNotNull(findText(page, "常购商品"));
		assertNotNull(findText(page, "分类推荐"));
		LinearLayout often = (LinearLayout) page.findViewById(R.id.images_ll);
		// images_ll holds one child per frequently bought good, and the seed has 2.
		assertEquals(2, often.getChildCount());
		AppRun.draw(store, "store");
		clickOpens(often.getChildAt(1).findViewById(R.id.imageView), DiscountDetailActivity.class, "ID", "1002", "TYPE", "CODE");
		clickOpens((View) waitForText(store, "东北大米5kg").getParent(), DiscountDetailActivity.class, "ID", "1001", "TYPE", "CODE");
	}

	@Test
	public void categoriesListSortAndPageTheGoods() {
		DiscountMainActivity store = openStore();
		// the slide button hands on the categories that the store has loaded by then; a pull-down
		// loads them again in place of the earlier ones
		List<?> loaded = ReflectionHelpers.getField(store, "addExtraSlide");
		AppRun.waitUntil(() -> !loaded.isEmpty(), "categories not loaded");
		// A third category is added on the server before the pull-down. Seeing exactly 3
		// afterwards, and not 2 + 3 = 5, proves the reload replaces the earlier ones.
		StubServer.list("goodsCategories").add(JsonParser.parseString("{OrgId:'3001',Id:'30',Title:'零食',Items:[]}"));
		pullDown(AppRun.find(store.getWindow().getDecorView(), v -> v instanceof BldView));
		AppRun.waitUntil(() -> loaded.size() >= 3, "categories not loaded again");
		assertEquals(3, loaded.size());
		AppRun.tapTitleButton(store, R.drawable.btn_slide);
		// The category screen is opened from the started intent, so its result can be handed back
		// to the store by hand with that same intent.
		Intent pick = AppRun.waitForStartedActivity();
		DiscountCategoryActivity categories = AppRun.open(pick);
		ListView left = (ListView) categories.findViewById(R.id.list);
		waitForRows(left, 3);
		// The second left-hand category is picked. Its grid must then show two sub-categories, and
		// picking the first finishes the screen with its result.
		left.performItemClick(shownRow(left, 1), 1, 1);
		GridView grid = (GridView) categories.findViewById(R.id.grid);
		waitFor(() -> grid.getChildCount() == 2, "sub-categories not shown");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(categories.isFinishing());
		// The category screen's result code and intent are passed to the store as if it had
		// returned.
		shadowOf(store).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());

		ListView goods = (ListView) store.findViewById(R.id.lv_goods);
		waitForRows(goods, 2);
		assertEquals("牛奶", text(store, R.id.tv_category_name));
		assertEquals(Arrays.asList("鲜牛奶1L", "酸奶200g"), titles(goods));

		store.findViewById(R.id.ll_sort).performClick();
		ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort);
		// Sort option 1 orders by price, low to high. The two milk goods must swap order and the
		// sort label must change.
		sorts.performItemClick(null, 1, 1);
		waitFor(() -> titles(goods).equals(Arrays.asList("酸奶200g", "鲜牛奶1L")), "not sorted by price");
		assertEquals("价格从低到高", text(store, R.id.tv_sort));

		// Back leaves the category list and returns to the store's sections.
		store.onBackPressed();
		((View) waitForText(store, "粮油").getParent()).performClick();
		// 粮油 shows 10 goods per page, and the footer's "more" loads page 2, bringing the list to
		// 11.
		waitForRows(goods, 10);
		View more = store.findViewById(R.id.list_footview);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitForRows(goods, 11);
		// still by price: the cheapest first, the dearest came with page 2
		assertEquals("糯米1kg", titles(goods).get(0));
		assertEquals("花生油5L", titles(goods).get(10));

		// a category chosen after "more" on another starts at its first page
		store.onBackPressed();
		// Four rows, not a later page, prove the new category started over at page 1.
		openCategory(store, "乳品饮料", 4);
	}

	@Test
	public void searchFindsGoodsAndKeepsTheSearchAndBrowseHistory() {
		DiscountMainActivity store = openStore();
		// Tapping the store's search field opens the search screen.
		store.findViewById(R.id.tv_current_count).performClick();
		SearchGoodsActivity search = AppRun.openNext(SearchGoodsActivity.class);
		((EditText) search.findViewById(R.id.searchContext)).setText("大米");
		search.findViewById(R.id.search_button).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_goods);
		waitForRows(results, 2);
		assertEquals(Arrays.asList("东北大米5kg", "五常大米2.5kg"), titles(results));
		for (int i = 1; i <= 2; i++) {
			// Rows 1 and 2 sit after one header. Each detail is opened and finished so both goods
			// land in the browse history.
			results.performItemClick(row(results, i), i, i);
			Intent byId = AppRun.waitForStartedActivity();
			// A good opened from search carries only its ID, with no "TYPE" extra.
			assertEquals(null, byId.getStringExtra("TYPE"));
			openDetail(byId).finish();
		}
		// BrowseHistoryDataControl's entries under "0" must reach 2, one per opened good.
		waitFor(() -> new BrowseHistoryDataControl(AppRun.app()).getAllSearch("0").size() == 2, "browsing not kept");

		store.findViewById(R.id.tv_current_count).performClick();
		SearchGoodsActivity again = AppRun.openNext(SearchGoodsActivity.class);
		GridView browsed = (GridView) again.findViewById(R.id.gridview);
		waitFor(() -> browsed.getAdapter() != null && browsed.getAdapter().getCount() == 2, "browse history not shown");
		// The browse history grid on the next search reopens a good by its ID.
		browsed.performItemClick(null, 1, 1);
		assertEquals("1001", AppRun.waitForStartedActivity().getStringExtra("ID"));

		// Tapping the earlier search word in the history runs that search again.
		waitForText(again, "大米").performClick();
		ListView found = (ListView) again.findViewById(R.id.lv_goods);
		waitForRows(found, 2);
		assertEquals("东北大米5kg", titles(found).get(0));
	}

	@Test
	public void goodsDetailShowsCommentsIsCollectedOnceAndShared() {
		DiscountMainActivity store = openStore();
		DiscountDetailActivity detail = openDetail(clickOpens((View) waitForText(store, "东北大米5kg").getParent(),
				DiscountDetailActivity.class, "ID", "1001", "TYPE", "CODE"));
		ListView list = (ListView) detail.findViewById(R.id.list);
		// the picture header, the good, the comments' title, two comments and "all comments"
		assertEquals(6, list.getAdapter().getCount());
		assertNotNull(findText(row(list, 1), "东北大米5kg"));
		assertNotNull(findText(row(list, 3), "价格实惠"));
		assertNotNull(findText(row(list, 4), "米很香，送货快"));
		DiscountCommentActivity comments = AppRun.open(clickOpens(row(list, 5), DiscountCommentActivity.class, "ID", "1001"));
		ListView commentRows = (ListView) comments.findViewById(R.id.lv_comments);
		waitForRows(commentRows, 2);
		assertNotNull(findText(row(commentRows, commentRows.getHeaderViewsCount()), "价格实惠"));

		AppRun.tapTitleButton(detail, R.drawable.btn_more);
		// The popup item tagged 1 collects the good. The second tap must give the "collected"
		// toast, so the good is collected only once.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(1).performClick();
		waitFor(() -> detail.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()), "not collected");
		AppRun.tapTitleButton(detail, R.drawable.btn_more);
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(1).performClick();
		waitFor(() -> detail.getString(R.string.collected).equals(ShadowToast.getTextOfLatestToast()), "collected twice");

		AppRun.tapTitleButton(detail, R.drawable.btn_more);
		// The item tagged 0 shares the good with its title, type "2", ID and web address. IMG_PATH
		// must name a file that exists on disk.
		Intent share = clickOpens(shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(0),
				ServiceShareActivity.class, "TITLE", "东北大米5kg", "TYPE", "2", "ID", "1001",
				"URL", "http://api.service.example:8080/discount/more/id/1001");
		assertTrue(new File(share.getStringExtra("IMG_PATH")).exists());
	}

	@Test
	public void addToCartFromTheListSearchAndDetailRaisesTheBadge() {
		DiscountMainActivity store = openStore();
		// The badge starts at the seeded 3 and rises by one for each add. This happens from the
		// list (4), from search (5) and from the detail (6).
		waitForBadge(store, 3);
		ListView milk = openCategory(store, "乳品饮料", 4);
		row(milk, 1).findViewById(R.id.item_state).performClick();
		waitForBadge(store, 4);

		store.findViewById(R.id.tv_current_count).performClick();
		SearchGoodsActivity search = AppRun.openNext(SearchGoodsActivity.class);
		waitForBadge(search, 4);
		((EditText) search.findViewById(R.id.searchContext)).setText("酸奶");
		search.findViewById(R.id.search_button).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_goods);
		waitForRows(found, 1);
		row(found, 1).findViewById(R.id.item_state).performClick();
		waitForBadge(search, 5);

		found.performItemClick(row(found, 1), 1, 1);
		DiscountDetailActivity detail = openDetail(AppRun.waitForStartedActivity());
		waitForBadge(detail, 5);
		detail.findViewById(R.id.btn_add_cart).performClick();
		waitForBadge(detail, 6);

		// the server keeps the count: the store shows it again on its return
		returnTo(store);
		waitForBadge(store, 6);
	}

	@Test
	public void cartListChangesCountsDeletesAGoodAndClearsTheStore() {
		// The seeded cart has one store with 2 goods, rice ×1 at 45.00 and milk ×2 at 8.50, so the
		// total is 62.00 over 3 items.
		DiscountMainActivity store = openStore();
		DiscountCartListActivity cart = openCart(store);
		ListView stores = (ListView) cart.findViewById(R.id.lv_order);
		LinearLayout goods = (LinearLayout) shownRow(stores, 1).findViewById(R.id.items_ll);
		assertEquals(2, goods.getChildCount());
		assertEquals("便利店", text(cart, R.id.store_title_name));
		assertEquals("总价：￥62.00", text(cart, R.id.total_all_tv));
		assertEquals("去结算(3)", text(cart, R.id.btn));

		View milk = goods.getChildAt(1);
		// One more milk makes 3 × 8.50 = 25.50, so the total is 70.50 over 4 items. The change
		// shows at once, from the adapter's state.
		milk.findViewById(R.id.item_quantity_add).performClick();
		assertEquals("总价：￥70.50", text(cart, R.id.total_all_tv));
		assertEquals("去结算(4)", text(cart, R.id.btn));

		// A long press on the rice line opens an action dialog, and its first action deletes the
		// line. The total then falls to 25.50.
		goods.getChildAt(0).performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_list)).performItemClick(null, 0, 0);
		waitFor(() -> "总价：￥25.50".equals(text(cart, R.id.total_all_tv)), "rice not deleted");

		// below the store's minimum order (20 yuan) it asks for more and won't check out
		milk.findViewById(R.id.item_quantity_sub).performClick();
		milk.findViewById(R.id.item_quantity_sub).performClick();
		// Lowering milk twice leaves 1 at 8.50. A pull-down reloads the cart from the server to
		// show the count was saved.
		pullDown(stores);
		waitForRows(stores, 1);
		waitFor(() -> "去结算(1)".equals(text(cart, R.id.btn)), "count not saved");
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_item_status_rl).getVisibility());
		// 20.0 − 8.50 = 11.5 is the shortfall. The check-out button must then refuse with a toast
		// and start nothing.
		assertEquals("单笔订单购满20.0元起送，再购买11.5元的商品吧", text(cart, R.id.tip_content_tv));
		cart.findViewById(R.id.btn).performClick();
		assertEquals("未满足凑单条件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

		// Clearing the store and confirming with "删除" leaves the cart empty (take_up_ll). The
		// store's badge is back to 0 on return.
		shownRow(stores, 1).findViewById(R.id.store_title_clear).performClick();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		waitFor(() -> cart.findViewById(R.id.take_up_ll).getVisibility() == View.VISIBLE, "store not cleared");
		returnTo(store);
		waitForBadge(store, 0);
	}

	@Test
	public void checkOutTheCartCreatesAnUnpaidOrderAndEmptiesTheCart() {
		DiscountMainActivity store = openStore();
		DiscountCartListActivity cart = openCart(store);
		cart.findViewById(R.id.btn).performClick();
		DiscountCartOrderActivity checkout = AppRun.openNext(DiscountCartOrderActivity.class);
		// The check-out screen shows the user's seeded address and phone, and counts 2 kinds of
		// goods, 3 items in all.
		assertEquals("阳光花园3号楼2单元501", text(checkout, R.id.tv_addres));
		assertEquals("13800000001", text(checkout, R.id.tv_tel));
		assertEquals("2种商品，共3件", text(checkout, R.id.good_total_count));
		((EditText) checkout.findViewById(R.id.notes)).setText("放门口");

		// Submitting must start the pay screen for order 111 at 62.00. Meanwhile the cart screen
		// behind it must empty once the ordered lines are gone.
		Intent pay = clickOpens(checkout.findViewById(R.id.btn_order_submit), DiscountSurePayActivity.class,
				"SUBJECT", "202612010011", "ORDERIDS", "111", "PRICE", "62.00");
		waitFor(() -> cart.findViewById(R.id.take_up_ll).getVisibility() == View.VISIBLE, "ordered lines still in the cart");
		DiscountSurePayActivity surePay = AppRun.open(pay);
		assertEquals("62.00", text(surePay, R.id.tv_price));
		// The typed note must be saved as the order's Remark on the server.
		assertEquals("放门口", CollJobsTest.newestOrder().get("Remark").getAsString());
	}

	@Test
	public void buyOneNowCreatesAnUnpaidOrder() {
		DiscountMainActivity store = openStore();
		DiscountDetailActivity detail = openDetail(clickOpens((View) waitForText(store, "东北大米5kg").getParent(),
				DiscountDetailActivity.class));
		DiscountOrderActivity order = AppRun.open(clickOpens(detail.findViewById(R.id.btn_buy_now), DiscountOrderActivity.class, "TYPE", "3"));
		assertTrue(order.findViewById(R.id.btn_order_submit).isEnabled());
		// One rice at 45.0. One more makes the count 2, so the order's price becomes 2 × 45.00 =
		// 90.00.
		waitFor(() -> "45.0".equals(text(order, R.id.tv_price)), "good not shown");
		order.findViewById(R.id.btn_add).performClick();
		assertEquals("2", text(order, R.id.tv_current_count));

		// a second tap before the reply orders nothing more
		int orders = StubServer.list("orders").size();
		// The first tap sends the order. The second, made before the reply, must not send another,
		// so the server's orders grow by exactly one.
		order.findViewById(R.id.btn_order_submit).performClick();
		clickOpens(order.findViewById(R.id.btn_order_submit), DiscountSurePayActivity.class,
				"SUBJECT", "202612010011", "ORDERIDS", "111", "PRICE", "90.00");
		assertEquals(orders + 1, StubServer.list("orders").size());
	}

	/** Picks the pay screen's pay way (its row's tag: 0 Alipay, 1 UnionPay) and taps the title bar's pay button. */
	static void payWith(DiscountSurePayActivity pay, int way) {
		// The pay ways sit in a single row of lv_pay_select. The option is found there by tag,
		// then paid through the title bar's save button.
		ListView ways = (ListView) pay.findViewById(R.id.lv_pay_select);
		waitForRows(ways, 1);
		shownRow(ways, 0).findViewWithTag(way).performClick();
		AppRun.tapTitleButton(pay, R.drawable.btn_save);
	}

	/** zhangsan buys one bag of rice now; the pay screen of the new order opens. */
	static DiscountSurePayActivity buyRiceAndOpenPay() {
		DiscountMainActivity store = openStore();
		DiscountDetailActivity detail = openDetail(clickOpens((View) waitForText(store, "东北大米5kg").getParent(),
				DiscountDetailActivity.class));
		DiscountOrderActivity order = AppRun.open(clickOpens(detail.findViewById(R.id.btn_buy_now), DiscountOrderActivity.class));
		// The order screen is ready once its price text is non-empty.
		waitFor(() -> text(order, R.id.tv_price).length() > 0, "good not shown");
		order.findViewById(R.id.btn_order_submit).performClick();
		DiscountSurePayActivity pay = AppRun.openNext(DiscountSurePayActivity.class);
		// The pay screen is ready once its voucher rule text is shown.
		waitFor(() -> text(pay, R.id.price_percent).length() > 0, "voucher rule not shown");
		return pay;
	}

	@Test
	public void payWithAVoucherThroughAlipayLeavesTheOrderUnpaid() {
		DiscountSurePayActivity pay = buyRiceAndOpenPay();
		// the store's rule: a voucher takes off at most 5 yuan
		assertEquals("本次支付可使用代金券5.00元", text(pay, R.id.price_percent));
		// the voucher screen picks among the usable ones (state "2"); its button waits for a pick
		Intent toPick = clickOpens(pay.findViewById(R.id.rl_ticket), AboutMeVoucherActivity.class, "state", "2");
		// The voucher screen hides its tab bar when it is opened for picking.
		AboutMeVoucherActivity pick = AppRun.open(toPick);
		assertEquals(View.GONE, pick.getTabWidget().getVisibility());
		Activity tab = pick.getLocalActivityManager().getActivity("0");
		// the tab's activity answers for the voucher screen, its parent, as on a device (Robolectric's getParent() is its own)
		Shadow.<ShadowActivity>extract(tab).setParent(pick);
		// Two usable vouchers are listed, and the use button stays disabled until one is picked.
		ListView usable = (ListView) tab.findViewById(R.id.voucher_listview);
		waitForRows(usable, 2);
		Button use = (Button) tab.findViewById(R.id.btn_select_voucher_submit);
		assertFalse(use.isEnabled());
		row(usable, usable.getHeaderViewsCount()).performClick();
		AppRun.idle();
		assertTrue(use.isEnabled());
		use.performClick();
		assertTrue(tab.isFinishing());
		// returnResult hands the voucher screen's result to the pay screen with the intent that
		// started it.
		returnResult(pay, toPick, pick);
		assertEquals("十元代金券", text(pay, R.id.ticket_title));
		// The picked ten-yuan voucher only takes off the capped 5: 45.00 − 5.00 = 40.00.
		assertEquals("40.00", text(pay, R.id.tv_remainder_price));

		payWith(pay, 0);
		// The first pay way gives the "unavailable, not paid" toast. Its logged request must carry
		// the reduced total of 40.00.
		waitFor(() -> "支付宝不可用，未支付".equals(ShadowToast.getTextOfLatestToast()), "Alipay not asked");
		assertTrue(ShadowLog.getLogsForTag("AlipayStandIn").get(0).msg.contains("total_fee=\"40.00\""));

		// still unpaid on the server: it takes the pay way again (a paid order is refused)
		ShadowToast.reset();
		AppRun.tapTitleButton(pay, R.drawable.btn_save);
		waitFor(() -> "支付宝不可用，未支付".equals(ShadowToast.getTextOfLatestToast()), "order no longer payable");
	}

	@Test
	public void unionPayGetsATransactionNumberFromTheServerAndShowsTheCancel() throws Exception {
		DiscountSurePayActivity pay = buyRiceAndOpenPay();
		ListView ways = (ListView) pay.findViewById(R.id.lv_pay_select);
		waitForRows(ways, 1);
		// The row's item tagged 1 must be the bank-card way.
		assertEquals("银联支付", ((TextView) shownRow(ways, 0).findViewWithTag(1).findViewById(R.id.tv_title_pay)).getText().toString());
		AppRun.draw(pay, "pay-unionpay");
		payWith(pay, 1);
		Intent unionPay = AppRun.waitForStartedActivity();
		assertEquals(PayActivity.class.getName(), unionPay.getComponent().getClassName());
		// The transaction number from the server is 18 digits.
		assertTrue(unionPay.getStringExtra("tn").matches("\\d{18}"));

		// The pay library's screen is built with the same intent and its result returned. The pay
		// screen must then report a cancel, and order 111 stays "unpayment" on the server.
		returnResult(pay, unionPay, Robolectric.buildActivity(PayActivity.class, unionPay).setup().get());
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals("unpayment", StubServer.find("orders", "Id", "111").get("Ostatus").getAsString());
	}

	// ---------------- the rules, branches and error paths that the jobs rest on ----------------

	@Test
	public void aMissLowersTheShakesLeft() throws InterruptedException {
		// wangwu's first draw: the server gives every second draw a prize
		ShakeActivity shake = openShake(AppRun.loginAndOpenMainTabs("wangwu", "123456"));
		// This user starts with 3 shakes. A miss still uses one, leaving 2, and shows the failure
		// toast.
		AppRun.waitUntil(() -> "3".equals(text(shake, R.id.rest_count)), "shakes left not shown");
		shake();
		AppRun.waitUntil(() -> "2".equals(text(shake, R.id.rest_count)), "shake not drawn");
		assertEquals(shake.getString(R.string.shake_failed_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noShakesLeftIsRefusedByTheScreen() throws InterruptedException {
		// With 0 shakes left, a shake is refused on the screen: a toast and a message.
		ShakeActivity shake = openShake(AppRun.loginAndOpenMainTabs("lisi", "123456"));
		AppRun.waitUntil(() -> "0".equals(text(shake, R.id.rest_count)), "shakes left not shown");
		shake();
		assertEquals(shake.getString(R.string.lottery_no_chance), ShadowToast.getTextOfLatestToast());
		assertEquals("摇奖机会已用完", text(shake, R.id.rest_message));
	}

	@Test
	public void aGoodOfAnotherDistrictAsksToSwitchTheDistrict() {
		// wangwu (翠湖小区) opens the milk of 阳光花园's store from his home page
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs("wangwu", "123456"));
		DiscountDetailActivity detail = AppRun.open(clickOpens(home.findViewById(R.id.ad_img1),
				DiscountDetailActivity.class, "ID", "1002", "TYPE", "CODE"));
		// The detail closes itself instead of showing the good. Its toast names the district the
		// user has to switch to.
		waitFor(detail::isFinishing, "detail of another district shown");
		assertEquals("您好!此服务或商品需要您将【绑定小区】切换为阳光花园，谢谢", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offShelfAndSoldOutGoodsAreRefusedByTheDetail() {
		ListView drinks = openCategory(openStore(), "乳品饮料", 4);
		assertEquals(Arrays.asList("鲜牛奶1L", "酸奶200g", "矿泉水550ml", "橙汁1L"), titles(drinks));
		// The array is read at position − 1, so only its last two entries are used: positions 3
		// and 4, the water and the juice. The strings name each refusal's resource, looked up
		// below.
		String[] refusals = { null, null, "no_goods", "order_tips" };
		for (int position = 3; position <= 4; position++) {
			drinks.performItemClick(row(drinks, position), position, position);
			DiscountDetailActivity detail = openDetail(AppRun.waitForStartedActivity());
			detail.findViewById(R.id.btn_add_cart).performClick();
			// The same refusal must come from both add-to-cart and buy-now, and buy-now must start
			// no order screen.
			String refusal = detail.getString(detail.getResources().getIdentifier(refusals[position - 1], "string", detail.getPackageName()));
			assertEquals(refusal, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			detail.findViewById(R.id.btn_buy_now).performClick();
			assertEquals(refusal, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		}
	}

	@Test
	public void theServerRefusesAnOffShelfGoodAndMoreThanThePersonLimit() {
		DiscountMainActivity store = openStore();
		ListView drinks = openCategory(store, "乳品饮料", 4);
		row(drinks, 4).findViewById(R.id.item_state).performClick();
		// The list's own add button on the juice (row 4) is refused by the server.
		waitFor(() -> "禁止购买此商品".equals(ShadowToast.getTextOfLatestToast()), "off-shelf good added");

		store.onBackPressed();
		ListView oils = openCategory(store, "粮油", 10);
		View peanutOil = row(oils, titles(oils).indexOf("花生油5L") + 1).findViewById(R.id.item_state);
		// Peanut oil has a limit of 2 a person. Two adds raise the badge to 4 and then 5, and the
		// third is refused, so the badge stays at 5.
		peanutOil.performClick();
		waitForBadge(store, 4);
		peanutOil.performClick();
		waitForBadge(store, 5);
		peanutOil.performClick();
		waitFor(() -> "购买数量非法".equals(ShadowToast.getTextOfLatestToast()), "limit of 2 passed");
		assertEquals(5, ((TitleBarView) store.findViewById(R.id.title_bar)).getBuyAmount());
	}

	@Test
	public void checkOutBeyondThePersonLimitNamesTheGoodAndOrdersNothing() {
		DiscountMainActivity store = openStore();
		ListView oils = openCategory(store, "粮油", 10);
		// One peanut oil is added from the list, and two more in the cart as its third line,
		// making 3 in all, over the limit of 2.
		row(oils, titles(oils).indexOf("花生油5L") + 1).findViewById(R.id.item_state).performClick();
		waitForBadge(store, 4);
		DiscountCartListActivity cart = openCart(store);
		ListView stores = (ListView) cart.findViewById(R.id.lv_order);
		LinearLayout goods = (LinearLayout) shownRow(stores, 1).findViewById(R.id.items_ll);
		goods.getChildAt(2).findViewById(R.id.item_quantity_add).performClick();
		goods.getChildAt(2).findViewById(R.id.item_quantity_add).performClick();
		cart.findViewById(R.id.btn).performClick();
		DiscountCartOrderActivity checkout = AppRun.openNext(DiscountCartOrderActivity.class);

		checkout.findViewById(R.id.btn_order_submit).performClick();
		// The refusal names the good, no pay screen is started, and the cart keeps its lines.
		waitFor(() -> "花生油5L:超出每人限购数量".equals(ShadowToast.getTextOfLatestToast()), "limit not named");
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		assertEquals(View.GONE, cart.findViewById(R.id.take_up_ll).getVisibility());
	}

	@Test
	public void buyNowBelowTheMinimumOrderShowsTheShortfall() {
		ListView drinks = openCategory(openStore(), "乳品饮料", 4);
		drinks.performItemClick(row(drinks, 1), 1, 1);
		DiscountDetailActivity detail = openDetail(AppRun.waitForStartedActivity());
		DiscountOrderActivity order = AppRun.open(clickOpens(detail.findViewById(R.id.btn_buy_now), DiscountOrderActivity.class));
		// Milk is 8.5 each. Adding one more gives 2 × 8.50 = 17.00, so the shortfall to the 20.00
		// minimum is 3.00, and submitting is disabled.
		waitFor(() -> "8.5".equals(text(order, R.id.tv_price)), "good not shown");
		order.findViewById(R.id.btn_add).performClick();
		assertEquals("起送点20.00元,还差3.00元可送", text(order, R.id.order_tv_ms));
		assertEquals(View.VISIBLE, order.findViewById(R.id.order_ll_meesage).getVisibility());
		assertFalse(order.findViewById(R.id.btn_order_submit).isEnabled());

		// back from the address screen the button is enabled again, but the order is still refused
		Intent address = clickOpens(order.findViewById(R.id.rl_edit), AboutMeEditAddressActivity.class);
		// A plain RESULT_OK from the address screen, with no data, re-enables the button, but
		// submitting is still refused by the minimum.
		shadowOf(order).receiveResult(address, Activity.RESULT_OK, null);
		order.findViewById(R.id.btn_order_submit).performClick();
		assertEquals("未满足凑单条件", ShadowToast.getTextOfLatestToast());
	}

	/** Buy now of the good titled title in the store's 粮油 list, once its order screen shows it. */
	private static DiscountOrderActivity buyNowFromOils(DiscountMainActivity store, String title) {
		ListView oils = openCategory(store, "粮油", 10);
		// Positions in the list are one past the title's index because of the header row.
		int position = titles(oils).indexOf(title) + 1;
		oils.performItemClick(row(oils, position), position, position);
		DiscountDetailActivity detail = openDetail(AppRun.waitForStartedActivity());
		DiscountOrderActivity order = AppRun.open(clickOpens(detail.findViewById(R.id.btn_buy_now), DiscountOrderActivity.class));
		waitFor(() -> text(order, R.id.tv_price).length() > 0, "good not shown");
		return order;
	}

	/** Types a count into the order's count box and leaves it for the remark; returns the count it then shows. */
	private static String typeCount(DiscountOrderActivity order, String count) {
		// The count is read back after focus has moved to the remark box, so the returned text is
		// what the screen left in the box once it lost focus.
		EditText box = (EditText) order.findViewById(R.id.tv_current_count);
		box.requestFocus();
		box.setText(count);
		order.findViewById(R.id.edit).requestFocus();
		return box.getText().toString();
	}

	@Test
	public void aTypedCountIsKeptWithinTheStockAndThePersonLimit() {
		DiscountMainActivity store = openStore();
		// 泰国香米5kg: 30 in stock, no limit
		DiscountOrderActivity rice = buyNowFromOils(store, "泰国香米5kg");
		assertEquals("3", typeCount(rice, "3"));
		assertEquals("30", typeCount(rice, "40"));
		assertEquals("1", typeCount(rice, ""));
		// 花生油5L: 20 in stock, 2 a person
		store.onBackPressed();
		// For peanut oil, 5 is cut to the person limit of 2, below its stock of 20.
		assertEquals("2", typeCount(buyNowFromOils(store, "花生油5L"), "5"));
	}

	@Test
	public void aSearchWithoutResultsSaysSo() {
		DiscountMainActivity store = openStore();
		store.findViewById(R.id.tv_current_count).performClick();
		SearchGoodsActivity search = AppRun.openNext(SearchGoodsActivity.class);
		// The "no search goods" view shows before any search. After a search with no results, the
		// "no goods" view shows and the list is hidden.
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_search_goods).getVisibility());
		((EditText) search.findViewById(R.id.searchContext)).setText("咖啡");
		search.findViewById(R.id.search_button).performClick();
		waitFor(() -> search.findViewById(R.id.search_no_goods).getVisibility() == View.VISIBLE, "no \"nothing found\"");
		assertEquals(View.GONE, search.findViewById(R.id.lv_goods).getVisibility());
	}

	@Test
	public void payingNeedsAPayWayAndADroppedVoucherComesOffTheRemainder() {
		DiscountSurePayActivity pay = buyRiceAndOpenPay();
		// Paying with no way picked is refused with a toast.
		AppRun.tapTitleButton(pay, R.drawable.btn_save);
		assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.rl_ticket).performClick();
		// A five-yuan voucher is handed back as if picked, in the "voucherObj" extra, so the
		// remainder is 45.00 − 5.00 = 40.00.
		Bundle picked = new Bundle();
		picked.putSerializable("voucherObj", new Gson().fromJson(
				"{Id:'2',VouId:'V0002',Name:'五元代金券',Money:'5',StartTime:'1764547200',EndTime:'1893456000'}", AmVoucherModel.class));
		shadowOf(pay).receiveResult(AppRun.waitForStartedActivity(), 1, new Intent().putExtras(picked));
		assertEquals("40.00", text(pay, R.id.tv_remainder_price));
		// Dropping the voucher restores the full 45.00 and hides the voucher row.
		pay.findViewById(R.id.ticket_delete).performClick();
		assertEquals("45.00", text(pay, R.id.tv_remainder_price));
		assertEquals(View.GONE, pay.findViewById(R.id.ll_ticket).getVisibility());
	}
}
