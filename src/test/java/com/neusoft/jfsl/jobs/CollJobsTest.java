/*
 * Drives the app end to end under Robolectric, as the logged-in user zhangsan or as an anonymous
 * visitor, against the stub server. The tests both change and read the stub server's JSON data
 * through StubServer. Each test starts from login or the loading screen and reaches its screen by
 * clicking real views. It then checks what the screen draws and what the server stored. The
 * helpers share one pattern: click a view, take the intent that was started, open that activity,
 * then wait until its list or text shows the expected rows, because the screens load their data
 * asynchronously. The ids, counts and names asserted below are the ones the stub's data yields for
 * these requests.
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.text;
import static com.neusoft.jfsl.AppRun.findText;
import static com.neusoft.jfsl.AppRun.click;
import static com.neusoft.jfsl.AppRun.clickInDialog;
import static com.neusoft.jfsl.AppRun.clickOpens;
import static com.neusoft.jfsl.AppRun.dialogShows;
import static com.neusoft.jfsl.AppRun.returnTo;
import static com.neusoft.jfsl.AppRun.row;
import static com.neusoft.jfsl.AppRun.waitFor;
import static com.neusoft.jfsl.AppRun.waitForRows;
import static com.neusoft.jfsl.jobs.AccountJobsTest.openMe;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeCollectActivity;
import com.neusoft.jfsl.activity.AboutMeCollectivePurchaseActivity;
import com.neusoft.jfsl.activity.AboutMeMainActivity;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.activity.AboutMeVoucherActivity;
import com.neusoft.jfsl.activity.AboutmeEvaluateActivity;
import com.neusoft.jfsl.activity.CollDetialWebActivity;
import com.neusoft.jfsl.activity.CollSearchGoodsActivity;
import com.neusoft.jfsl.activity.CollShoppingMainActivity;
import com.neusoft.jfsl.activity.CollectiveShopCommentActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountCartListActivity;
import com.neusoft.jfsl.activity.DiscountCartOrderActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountOrderActivity;
import com.neusoft.jfsl.activity.DiscountSurePayActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.activity.LoginActivity;
import com.neusoft.jfsl.activity.ServiceShareActivity;
import com.neusoft.jfsl.view.TitleBarView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Group buying, favourites, my group buys, my orders, evaluation and vouchers, from the app's start
 * against the stub server (stubs/server/stubserver/CollApi.java, OrderApi.java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollJobsTest {

	/**
	 * Base address the web detail screen is expected to load. The test appends the page name to it
	 * and compares the full string with the WebView's last loaded URL.
	 */
	private static final String WEB = "http://api.service.example:8080/web/";

	/**
	 * JUnit rule from AppRun that wraps every test, so each StubServer read or change below
	 * happens while the servers are up.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	/** The order last added to the server's orders. */
	static JsonObject newestOrder() {
		// Takes the last element, so it relies on the server appending new orders at the end; on
		// an empty array the index is -1 and get throws.
		JsonArray orders = StubServer.list("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/** Taps a row of the list: the intent that the app starts. */
	private static Intent tapRow(ListView list, int position) {
		// Position is passed both as position and as id, so an adapter that reads the id sees the
		// position too. The returned intent is not opened, which lets callers check its extras
		// before or instead of opening it.
		list.performItemClick(row(list, position), position, position);
		return AppRun.waitForStartedActivity();
	}

	/** zhangsan opens the first group buy of the home page's group-buy block (有机蔬菜礼盒). */
	private static CollectiveShopDetailActivity openGroupBuyFromHome() {
		// clickOpens checks that the tap starts CollectiveShopDetailActivity; the trailing strings
		// are the expected extras as key and value pairs, here targetId 501 and TYPE CODE.
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		return openDetail(clickOpens(home.findViewById(R.id.coll_img1), CollectiveShopDetailActivity.class,
				"targetId", "501", "TYPE", "CODE"));
	}

	/** Opens a group-buy detail and waits until it is shown. */
	private static CollectiveShopDetailActivity openDetail(Intent intent) {
		CollectiveShopDetailActivity detail = AppRun.open(intent);
		// The detail's list gets its adapter only once the group buy has loaded, so a non-null
		// adapter is the sign that page() can read the drawn content.
		waitFor(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter() != null, "group buy not shown");
		return detail;
	}

	/** The tab's list of the group buys' screen, once it shows count rows. */
	private static ListView tab(CollShoppingMainActivity main, int tab, int count) {
		// Tab activities are looked up by the tab index as a string, so tab 2 is found as "2"; the
		// click must come first or that activity may not exist yet.
		main.getTabWidget().getChildAt(tab).performClick();
		ListView list = (ListView) main.getLocalActivityManager().getActivity(String.valueOf(tab)).findViewById(R.id.coll_listview);
		waitForRows(list, count);
		return list;
	}

	/** The detail's page (price, counts, title, comments), as its list draws it. */
	private static View page(CollectiveShopDetailActivity detail) {
		// The content sits in the first row after the headers; with one header row that is
		// position 1.
		ListView list = (ListView) detail.findViewById(R.id.list);
		return row(list, list.getHeaderViewsCount());
	}

	private static String label(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the same kind of detail by two routes: from the home page with TYPE CODE, then from
	 * the list with no TYPE. The start time is a countdown of days, hours and minutes, so only its
	 * shape is checked.
	 */
	@Test
	public void groupBuyDetailByCodeAndByIdWithItsFirstComments() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		View page = page(detail);
		assertEquals("68.0元", label(page, R.id.price));
		assertEquals("70%", label(page, R.id.percent));
		assertEquals("35人已购买", label(page, R.id.buy));
		assertEquals("共2份", label(page, R.id.total));
		assertEquals("有机蔬菜礼盒", label(page, R.id.intro));
		assertEquals("分量足", label(page.findViewById(R.id.comment_1st), R.id.comment));
		assertEquals("蔬菜很新鲜", label(page.findViewById(R.id.comment_2nd), R.id.comment));
		assertEquals("立即参与", text(detail, R.id.btn_join));
		assertTrue(text(detail, R.id.start_time).matches("\\d+天\\d+小时\\d+分"));

		// by id from the list: one in preparation that zhangsan follows, with its follows counted
		AppRun.tapTitleButton(detail, R.drawable.btn_back);
		// Back from the detail lands on the group-buy list screen; tab 2 holds the three in
		// preparation, and position 1 (headers counted) is the first of them.
		CollShoppingMainActivity main = AppRun.openNext(CollShoppingMainActivity.class);
		Intent byId = tapRow(tab(main, 2, 3), 1);
		assertEquals(null, byId.getStringExtra("TYPE"));
		CollectiveShopDetailActivity prepare = openDetail(byId);
		// For one in preparation the buyers label counts followers instead, the comments title
		// reports that there are none yet, and the button offers to unfollow because zhangsan
		// already follows it.
		assertEquals("2人已关注", label(page(prepare), R.id.buy));
		assertEquals("暂无评价", label(page(prepare), R.id.comment_title));
		assertEquals("取消关注", text(prepare, R.id.btn_join));
	}

	/** Taps an item of the detail's "more" menu (0 share, 1 favourite). */
	private static void more(CollectiveShopDetailActivity detail, int item) {
		// Popup items carry Integer tags, and findViewWithTag compares with equals, so the
		// autoboxed int matches only a tag set as that Integer, not a string such as "1".
		AppRun.tapTitleButton(detail, R.drawable.btn_more);
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(item).performClick();
	}

	@Test
	public void joinARunningGroupBuyAddItToFavouritesShareItAndReadItsPage() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		more(detail, 1);
		// The server check matches the favourites array's JSON text, so it holds for whichever
		// entry carries TargetId 501.
		waitFor(() -> detail.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()), "not collected");
		assertTrue(StubServer.data.getAsJsonArray("favourites").toString().contains("\"TargetId\":\"501\""));

		more(detail, 0);
		// The share intent carries the group buy's title and TYPE 1. Tapping the share target is
		// seen only through a log entry under the tag read here, whose message must contain the
		// title.
		Intent toShare = AppRun.waitForStartedActivity();
		assertEquals("有机蔬菜礼盒", toShare.getStringExtra("TITLE"));
		assertEquals(1, toShare.getIntExtra("TYPE", 0));
		ServiceShareActivity share = AppRun.open(toShare);
		share.findViewById(R.id.tencent_weixin).performClick();
		assertTrue(ShadowLog.getLogsForTag("WeChatStandIn").stream().anyMatch(log -> log.msg.contains("有机蔬菜礼盒")));

		// The web page repeats the detail's join button with the same label, so joining works from
		// either screen.
		CollDetialWebActivity web = AppRun.open(clickOpens(page(detail).findViewById(R.id.pic_detail),
				CollDetialWebActivity.class, "KEY_URL", WEB + "group501.html"));
		assertEquals(WEB + "group501.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("立即参与", text(web, R.id.btn_join));

		// Joining opens the order screen with TYPE 2; submitting opens payment with the price
		// formatted to two decimals (68.0 becomes 68.00). The order it stored is the newest one:
		// unpaid, organisation type 11, with good 501 first.
		DiscountOrderActivity order = AppRun.open(clickOpens(detail.findViewById(R.id.btn_join), DiscountOrderActivity.class, "TYPE", "2"));
		waitFor(() -> "68.0".equals(text(order, R.id.tv_price)), "group buy not shown");
		clickOpens(order.findViewById(R.id.btn_order_submit), DiscountSurePayActivity.class, "PRICE", "68.00");
		JsonObject joined = newestOrder();
		assertEquals("11", joined.get("OrgType").getAsString());
		assertEquals("unpayment", joined.get("Ostatus").getAsString());
		assertEquals("501", joined.getAsJsonArray("GoodList").get(0).getAsJsonObject().get("Id").getAsString());
	}

	@Test
	public void followAndUnfollowAGroupBuyInPreparation() {
		// Positions passed to tapRow and row count the header rows, so position 3 of the three in
		// preparation is the last of them, which has no followers yet.
		AppRun.tapTitleButton(openGroupBuyFromHome(), R.drawable.btn_back);
		CollectiveShopDetailActivity detail = openDetail(tapRow(tab(AppRun.openNext(CollShoppingMainActivity.class), 2, 3), 3));
		assertEquals("0人已关注", label(page(detail), R.id.buy));
		detail.findViewById(R.id.btn_join).performClick();
		waitFor(() -> "1人已关注".equals(label(page(detail), R.id.buy)), "not followed");
		assertEquals("取消关注", text(detail, R.id.btn_join));
		AppRun.tapTitleButton(detail, R.drawable.btn_back);
		ListView prepare = tab(AppRun.openNext(CollShoppingMainActivity.class), 2, 3);
		// The list row's join count shows the new follow, so the list reloads from the server
		// instead of caching the first load.
		assertEquals("1", label(row(prepare, 3), R.id.join_num));

		// unfollowed on its page: the detail shows it on the return
		Intent toWeb = clickOpens(page(detail).findViewById(R.id.pic_detail), CollDetialWebActivity.class);
		CollDetialWebActivity web = AppRun.open(toWeb);
		assertEquals("取消关注", text(web, R.id.btn_join));
		web.findViewById(R.id.btn_join).performClick();
		waitFor(() -> "+关注".equals(text(web, R.id.btn_join)), "not unfollowed");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(detail).receiveResult(toWeb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		waitFor(() -> "0人已关注".equals(label(page(detail), R.id.buy)), "unfollow not shown");
		assertEquals("+关注", text(detail, R.id.btn_join));
	}

	/** The comments that the comment list shows, in its order. */
	private static List<String> comments(ListView list) {
		List<String> comments = new ArrayList<String>();
		// Header and footer rows are skipped, so a load-more footer is never read as a comment; an
		// empty list gives an empty result.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			comments.add(label(row(list, i), R.id.comment_detail));
		}
		return comments;
	}

	/** Opens the comment dialog, types the text and taps its save button. */
	private static void writeComment(CollectiveShopCommentActivity screen, String comment) {
		screen.findViewById(R.id.write_comment).performClick();
		// Relies on the click showing the comment dialog synchronously, so the latest dialog is
		// that one and not an earlier one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.write_comment1)).setText(comment);
		((TitleBarView) dialog.findViewById(R.id.title_bar)).getSaveButton().performClick();
	}

	@Test
	public void allCommentsAndPostingAComment() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		// The comments screen gets the group buy's id as its ID extra; it lists two comments, then
		// the new one goes first, under the logged-in user's name.
		Intent toComments = clickOpens(page(detail).findViewById(R.id.rl_all_comments), CollectiveShopCommentActivity.class, "ID", "501");
		CollectiveShopCommentActivity screen = AppRun.open(toComments);
		ListView list = (ListView) screen.findViewById(R.id.lv_comments);
		waitForRows(list, 2);
		assertEquals(Arrays.asList("分量足", "蔬菜很新鲜"), comments(list));

		writeComment(screen, "下次还买");
		waitForRows(list, 3);
		assertEquals("下次还买", comments(list).get(0));
		assertEquals("张三", label(row(list, list.getHeaderViewsCount()), R.id.user_name));

		AppRun.tapTitleButton(screen, R.drawable.btn_back);
		// Same hand-over of the result as for the web page; the detail's first comment then
		// becomes the new one.
		shadowOf(detail).receiveResult(toComments, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> "下次还买".equals(label(page(detail).findViewById(R.id.comment_1st), R.id.comment)), "new comment not on the detail");
	}

	/** zhangsan opens a screen from a row of the "me" tab. */
	private static <T extends Activity> T openFromMe(int row, Class<T> screen) {
		// Logs in each time, so each use starts from a fresh main tab screen.
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());
		me.findViewById(row).performClick();
		return AppRun.openNext(screen);
	}

	/** The texts that a view of each row of the list shows. */
	private static List<String> column(ListView list, int id) {
		// Each data row must contain a TextView with that id, otherwise the cast or the getText
		// call fails.
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(label(row(list, i), id));
		}
		return texts;
	}

	@Test
	public void myFavouritesOpenTheirDetailAndOneIsDeleted() {
		// The favourites screen first shows group-buy favourites, whose rows open the group-buy
		// detail (here 502). The second radio button switches to store goods, whose rows open the
		// goods detail instead (here 1002).
		AboutMeCollectActivity favourites = openFromMe(R.id.am_my_collect, AboutMeCollectActivity.class);
		ListView list = (ListView) favourites.findViewById(R.id.lv_collect);
		waitForRows(list, 2);
		assertEquals(Arrays.asList("进口车厘子2kg", "家政保洁套餐"), column(list, R.id.collect_item_title));
		clickOpens(row(list, list.getHeaderViewsCount()), CollectiveShopDetailActivity.class, "targetId", "502");

		((RadioButton) favourites.findViewById(R.id.collect_radioGroup_1)).setChecked(true);
		waitFor(() -> column(list, R.id.collect_item_title).equals(Arrays.asList("花生油5L", "鲜牛奶1L")), "store goods not shown");
		assertEquals("89.00元", label(row(list, list.getHeaderViewsCount()), R.id.collect_item_price));
		clickOpens(row(list, list.getHeaderViewsCount() + 1), DiscountDetailActivity.class, "ID", "1002");

		// A long click offers an action dialog whose first action deletes. Afterwards only the
		// second store good is left, and the server no longer holds favourite 1004, the entry that
		// row showed.
		row(list, list.getHeaderViewsCount()).performLongClick();
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_list);
		row(actions, 0).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), "not deleted");
		assertEquals(Arrays.asList("鲜牛奶1L"), column(list, R.id.collect_item_title));
		assertFalse(StubServer.data.getAsJsonArray("favourites").toString().contains("\"TargetId\":\"1004\""));
	}

	@Test
	public void myGroupBuysListThoseJoinedAndFollowed() {
		// All entries come first, joined ones before followed ones; cp_radioGroup_2 filters to the
		// joined two and cp_radioGroup_1 to the followed two.
		AboutMeCollectivePurchaseActivity mine = openFromMe(R.id.am_my_collective_purchase, AboutMeCollectivePurchaseActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_collective_purchase);
		waitForRows(list, 4);
		assertEquals(Arrays.asList("有机蔬菜礼盒", "家政保洁套餐", "社区年货大礼包", "五常大米10kg"), column(list, R.id.cp_item_title));
		assertEquals(Arrays.asList("已参与", "已参与", "已关注", "已关注"), column(list, R.id.participation_status));
		assertEquals(Arrays.asList("集采中", "集采中", "预热中", "预热中"), column(list, R.id.cp_status));

		((RadioButton) mine.findViewById(R.id.cp_radioGroup_2)).setChecked(true);
		waitFor(() -> column(list, R.id.cp_item_title).equals(Arrays.asList("有机蔬菜礼盒", "家政保洁套餐")), "joined not shown");
		((RadioButton) mine.findViewById(R.id.cp_radioGroup_1)).setChecked(true);
		waitFor(() -> column(list, R.id.cp_item_title).equals(Arrays.asList("社区年货大礼包", "五常大米10kg")), "followed not shown");

		// one is unfollowed on its detail: the list shows it
		CollectiveShopDetailActivity detail = openDetail(tapRow(list, list.getHeaderViewsCount()));
		assertEquals("507", detail.getIntent().getStringExtra("targetId"));
		detail.findViewById(R.id.btn_join).performClick();
		waitFor(() -> column(list, R.id.cp_item_title).equals(Arrays.asList("五常大米10kg")), "unfollow not shown");
		waitFor(() -> "1人已关注".equals(label(page(detail), R.id.buy)), "detail not reloaded");
	}

	/** The "me" tab opens the order list of a row (am_my_indent or a badge row), once it shows count rows. */
	private static ListView openOrders(AboutMeMainActivity me, int row, int count) {
		// Each call clicks a row on the same "me" screen and opens a new order list, so a test can
		// open several lists in turn.
		me.findViewById(row).performClick();
		ListView list = (ListView) AppRun.openNext(AboutMeOrderListActivity.class).findViewById(R.id.lv_order);
		waitForRows(list, count);
		return list;
	}

	/** The order row at position (headers counted) of the list, bound as the list binds it. */
	private static View order(ListView list, int position) {
		// Position counts data rows only; 0 is the first order after the headers.
		return row(list, list.getHeaderViewsCount() + position);
	}

	@Test
	public void myOrdersByTypeCallPayCancelConfirmReceiptAndOpenAProduct() throws Exception {
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());
		// The first page holds five orders, newest id first. Tapping the footer loads the next
		// five, appended below for ten rows.
		ListView all = openOrders(me, R.id.am_my_indent, 5);
		List<String> firstPage = Arrays.asList("D052", "D051", "D010", "D009", "D008");
		assertEquals(firstPage, column(all, R.id.order_id));
		int footers = all.getFooterViewsCount();
		AboutMeOrderListActivity screen = AboutMeOrderListActivity.getInstance();
		screen.findViewById(R.id.list_footview).performClick();
		waitForRows(all, 10);
		// Order 2 (D010) has a shop number, so calling starts a dial intent with a tel: URI rather
		// than placing the call.
		order(all, 2).findViewById(R.id.call_him).performClick();
		Intent dial = AppRun.waitForStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:024-88880001", dial.getDataString());
		// Goods rows open the screen of their kind, each with TYPE Order: a store good opens the
		// goods detail (1002) and a group-buy good opens the group-buy detail (503).
		clickOpens(((ViewGroup) order(all, 2).findViewById(R.id.lv_good)).getChildAt(0), DiscountDetailActivity.class, "ID", "1002", "TYPE", "Order");
		clickOpens(((ViewGroup) order(all, 0).findViewById(R.id.lv_good)).getChildAt(0), CollectiveShopDetailActivity.class, "targetId", "503", "TYPE", "Order");
		// back from the product: the first page again, with one "more" footer
		returnTo(screen);
		// Returning reloads the list to the first page of five, replacing the ten rows. The footer
		// count staying the same shows that no second load-more footer was added.
		waitForRows(all, 5);
		assertEquals(firstPage, column(all, R.id.order_id));
		assertEquals(footers, all.getFooterViewsCount());
		// a completed order (D009) offers no payment
		assertEquals(View.GONE, order(all, 3).findViewById(R.id.payment_button).getVisibility());
		AppRun.draw(screen, "my-orders");

		// Cancelling the first of two unpaid orders leaves D001. Its payment carries the order
		// number, the price and the order's internal id 101.
		ListView unpaid = openOrders(me, R.id.ll_wait_pay, 2);
		order(unpaid, 0).findViewById(R.id.cancel_order).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), "not cancelled");
		assertEquals(Arrays.asList("D001"), column(unpaid, R.id.order_id));
		DiscountSurePayActivity pay = AppRun.open(clickOpens(order(unpaid, 0).findViewById(R.id.payment_button), DiscountSurePayActivity.class,
				"SUBJECT", "202612010001", "PRICE", "45.00", "ORDERIDS", "101"));
		// the voucher rule of the order's store (便利店, 5 yuan)
		waitFor(() -> "本次支付可使用代金券5.00元".equals(text(pay, R.id.price_percent)), "no voucher rule of the order's store");
		DiscountJobsTest.payWith(pay, 0);
		waitFor(() -> "支付宝不可用，未支付".equals(ShadowToast.getTextOfLatestToast()), "Alipay not asked");

		// Confirming receipt needs the dialog's ensure button. The row then leaves the list, and
		// the server marks order 108 complete.
		ListView unreceived = openOrders(me, R.id.ll_wait_receipt, 2);
		order(unreceived, 0).findViewById(R.id.receive_text).performClick();
		clickInDialog(me.getString(R.string.ensure));
		waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()), "receipt not confirmed");
		waitForRows(unreceived, 1);
		assertEquals("complete", AccountJobsTest.order("108").get("Ostatus").getAsString());
		// the "me" badges show what was done here
		returnTo(me);
		waitFor(() -> "1".equals(text(me, R.id.wait_pay_number)) && "1".equals(text(me, R.id.wait_receipt_number))
				&& "3".equals(text(me, R.id.wait_evaluate_number)), "badges not changed");
	}

	/** A finger taps the rating bar at its right end (the highest score). */
	private static void rateHighest(RatingBar bar) {
		// Both events share one timestamp and the same x, one pixel inside the right edge at mid
		// height. The bar maps a touch there to its highest step, which the screen shows as 5.
		long t = SystemClock.uptimeMillis();
		float x = bar.getWidth() - 1;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void evaluateAGoodOfACompletedOrder() {
		AboutMeMainActivity me = openMe(AppRun.loginAndOpenMainTabs());
		ListView unappraised = openOrders(me, R.id.ll_wait_evaluate, 2);
		// The first good of the first order awaiting evaluation is opened with that order's
		// orderId 110; the total is shown with the currency sign.
		View milk = ((ViewGroup) order(unappraised, 0).findViewById(R.id.lv_good)).getChildAt(0);
		AboutmeEvaluateActivity evaluate = AppRun.open(clickOpens(milk.findViewById(R.id.evaluate_button), AboutmeEvaluateActivity.class, "orderId", "110"));
		assertEquals("￥ 17.00", text(evaluate, R.id.good_total_value));
		rateHighest((RatingBar) evaluate.findViewById(R.id.evaluate_ratingbar));
		assertEquals("5", text(evaluate, R.id.evaluate_value));
		((EditText) evaluate.findViewById(R.id.evaluate_content)).setText("送货上门很及时");
		((TitleBarView) evaluate.findViewById(R.id.title_bar)).getSaveButton().performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), "not evaluated");

		// the order's good shows as evaluated; the good's comments show the evaluation first
		returnTo(AboutMeOrderListActivity.getInstance());
		waitForRows(unappraised, 1);
		ListView all = openOrders(me, R.id.am_my_indent, 5);
		assertEquals(me.getString(R.string.appraisal), label(((ViewGroup) order(all, 2).findViewById(R.id.lv_good)).getChildAt(0), R.id.evaluate_text));
		// The goods page lists the picture, the good and the comments title at positions 0 to 2,
		// so the newest comment, the new evaluation, is at position 3.
		DiscountDetailActivity good = AppRun.open(clickOpens(((ViewGroup) order(all, 2).findViewById(R.id.lv_good)).getChildAt(0), DiscountDetailActivity.class));
		ListView page = (ListView) good.findViewById(R.id.list);
		// the picture, the good, the comments' title, then the comments, newest first
		waitFor(() -> page.getAdapter() != null && findText(row(page, 3), "送货上门很及时") != null, "evaluation not among the good's comments");
	}

	/** The voucher list of a tab of the voucher screen, once it shows count rows. */
	private static ListView vouchers(AboutMeVoucherActivity screen, int tab, int count) {
		// Same tab lookup as the group-buy tabs: the tab activity's id is the index as a string.
		screen.getTabWidget().getChildAt(tab).performClick();
		ListView list = (ListView) screen.getLocalActivityManager().getActivity(String.valueOf(tab)).findViewById(R.id.voucher_listview);
		waitForRows(list, count);
		return list;
	}

	/** Types a code into the voucher screen and taps its submit. */
	private static void activate(AboutMeVoucherActivity screen, String code) {
		((EditText) screen.findViewById(R.id.activation_code)).setText(code);
		screen.findViewById(R.id.voucher_input_commit).performClick();
	}

	@Test
	public void myVouchersUsableAndNotAndOneActivatedByCode() {
		AboutMeVoucherActivity screen = openFromMe(R.id.am_my_voucher, AboutMeVoucherActivity.class);
		// Tab 0 holds usable vouchers and tab 1 unusable ones, two each.
		ListView usable = vouchers(screen, 0, 2);
		assertEquals(Arrays.asList("V0001", "V0002"), column(usable, R.id.voucher_id));
		assertEquals(Arrays.asList("V0003", "V0004"), column(vouchers(screen, 1, 2), R.id.voucher_id));

		activate(screen, "JFSL8888");
		waitFor(() -> screen.getString(R.string.activation_voucher_success).equals(ShadowToast.getTextOfLatestToast()), "not activated");
		// Activation keeps the usable tab current and appends the new voucher as its third row.
		assertEquals(0, screen.getTabHost().getCurrentTab());
		waitForRows(usable, 3);
		assertEquals("V0005", column(usable, R.id.voucher_id).get(2));
	}

	@Test
	public void groupBuyListsByStateAndSearchByKey() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		AppRun.tapTitleButton(detail, R.drawable.btn_back);
		CollShoppingMainActivity main = AppRun.openNext(CollShoppingMainActivity.class);
		// a page of ten; dragged up to its end, the list loads the next page
		ListView all = tab(main, 0, 10);
		// The cap of 20 drags stops the loop if the list never reaches its end; each drag moves
		// the last visible row toward the last adapter row, after which the next page is
		// requested.
		for (int drags = 0; drags < 20 && all.getLastVisiblePosition() < all.getAdapter().getCount() - 1; drags++) {
			AppRun.pullUp(all);
		}
		// Ten rows of the first page plus the one left on the next page give eleven, and the
		// eleventh is read at index 10.
		waitForRows(all, 11);
		assertEquals("元宵汤圆", column(all, R.id.commodity_name).get(10));
		assertEquals(Arrays.asList("有机蔬菜礼盒", "进口车厘子2kg", "家政保洁套餐", "桶装水10桶"), column(tab(main, 1, 4), R.id.commodity_name));
		ListView prepare = tab(main, 2, 3);
		assertEquals(Arrays.asList("社区年货大礼包", "五常大米10kg", "羊毛被团购"), column(prepare, R.id.commodity_name));
		assertEquals("2", label(row(prepare, 1), R.id.join_num));
		ListView ended = tab(main, 3, 4);
		assertEquals("中秋月饼礼盒", column(ended, R.id.commodity_name).get(1));
		// Worked position: the ended tab's column index 1 is the mooncake gift box, so tapRow
		// position 2 (one header) opens it, id 511.
		assertEquals("511", tapRow(ended, 2).getStringExtra("targetId"));

		// nothing opens the search: it is started as its code reads it, with no extras
		CollSearchGoodsActivity search = AppRun.open(new Intent(AppRun.app(), CollSearchGoodsActivity.class));
		((EditText) search.findViewById(R.id.searchContext)).setText("礼盒");
		search.findViewById(R.id.search_button).performClick();
		ListView found = (ListView) search.findViewById(R.id.coll_listview);
		waitForRows(found, 3);
		assertEquals(Arrays.asList("有机蔬菜礼盒", "端午粽子礼盒", "中秋月饼礼盒"), column(found, R.id.commodity_name));
		assertEquals(View.GONE, search.findViewById(R.id.rl_title2).getVisibility());
		assertEquals("510", tapRow(found, 2).getStringExtra("targetId"));
	}

	@Test
	public void anOrderMadeAtCheckOutShowsInMyOrdersAndItsBadge() {
		// Check-out from the store's cart submits an order, which raises the unpaid badge from 2
		// to 3. The new order D111 heads the unpaid list and summarises two kinds of goods, three
		// items in all.
		DiscountCartListActivity cart = DiscountJobsTest.openCart(DiscountJobsTest.openStore());
		cart.findViewById(R.id.btn).performClick();
		clickOpens(AppRun.openNext(DiscountCartOrderActivity.class).findViewById(R.id.btn_order_submit), DiscountSurePayActivity.class);
		AboutMeMainActivity me = openMe(JfslMainTabActivity.getInstance());
		waitFor(() -> "3".equals(text(me, R.id.wait_pay_number)), "new order not counted");
		ListView unpaid = openOrders(me, R.id.ll_wait_pay, 3);
		assertEquals("D111", column(unpaid, R.id.order_id).get(0));
		assertEquals("2种商品，共3件", label(order(unpaid, 0), R.id.goods_count));
	}

	// ---------------- the rules, branches and error paths that the jobs rest on ----------------

	@Test
	public void aGroupBuyOfAnotherDistrictAsksToSwitchTheDistrict() {
		// The scanned JSON names a group buy of another district. The detail finishes itself
		// instead of showing it, and a toast asks the user to switch the bound district.
		Intent scanned = CoreJobsTest.scan(AppRun.loginAndOpenMainTabs(), "{\"type\":\"2\",\"id\":\"505\"}");
		CollectiveShopDetailActivity detail = AppRun.open(scanned);
		waitFor(detail::isFinishing, "group buy of another district shown");
		assertEquals("您好!此服务或商品需要您将【绑定小区】切换为翠湖小区，谢谢", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soldOutAndEndedGroupBuysAreNotJoined() {
		// Setting the first stub group buy's limit to 0 makes it sold out. Joining then only
		// toasts, and no activity is started; getNextStartedActivity also takes the intent off the
		// queue.
		StubServer.data.getAsJsonArray("groupBuys").get(0).getAsJsonObject().addProperty("LimitCount", 0);
		CollectiveShopDetailActivity soldOut = openGroupBuyFromHome();
		soldOut.findViewById(R.id.btn_join).performClick();
		assertEquals("宝贝都被抢光了，下次再来吧！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

		AppRun.tapTitleButton(soldOut, R.drawable.btn_back);
		// Position 1 of the ended tab is its first group buy; its button reads as ended and cannot
		// be clicked.
		CollectiveShopDetailActivity ended = openDetail(tapRow(tab(AppRun.openNext(CollShoppingMainActivity.class), 3, 4), 1));
		assertEquals("已结束", text(ended, R.id.btn_join));
		assertFalse(ended.findViewById(R.id.btn_join).isClickable());
	}

	@Test
	public void anonymousUsersGetTheRegisterOrLoginDialogOnAGroupBuy() {
		// The loading screen starts the next screen, whose to_see_1 button enters the main tabs
		// without logging in, so joining must first ask for login or registration.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		click(AppRun.open(AppRun.waitForStartedActivity()), R.id.to_see_1);
		HomePageActivity home = home(AppRun.openMainTabs(AppRun.waitForStartedActivity()));
		CollectiveShopDetailActivity detail = openDetail(clickOpens(home.findViewById(R.id.coll_img1), CollectiveShopDetailActivity.class));
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(dialogShows("此功能需要登录或注册，是否跳转？"));
		clickInDialog("登录");
		AppRun.openNext(LoginActivity.class);
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		CollectiveShopCommentActivity screen = AppRun.open(clickOpens(page(detail).findViewById(R.id.rl_all_comments), CollectiveShopCommentActivity.class));
		waitForRows((ListView) screen.findViewById(R.id.lv_comments), 2);
		// Text of spaces only counts as empty. idle runs the pending tasks, after which the dialog
		// is still open and the stub's goodsComments array keeps its six entries, so nothing was
		// sent.
		writeComment(screen, "  ");
		AppRun.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, StubServer.data.getAsJsonArray("goodsComments").size());
	}

	@Test
	public void aShopWithoutANumberIsNotCalled() {
		ListView all = openOrders(openMe(AppRun.loginAndOpenMainTabs()), R.id.am_my_indent, 5);
		// Order 0 (D052) has no shop number, so the tap only toasts and starts nothing.
		order(all, 0).findViewById(R.id.call_him).performClick();
		assertEquals("无法与他取得联系...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void cancellingTheLastUnpaidOrderShowsThatNoneIsLeft() {
		ListView unpaid = openOrders(openMe(AppRun.loginAndOpenMainTabs()), R.id.ll_wait_pay, 2);
		for (int left = 1; left >= 0; left--) {
			order(unpaid, 0).findViewById(R.id.cancel_order).performClick();
			// The lambda needs an effectively final copy of the loop counter. Rows are counted
			// without headers and footers, so the wait passes at 1, then at 0.
			int rows = left;
			waitFor(() -> unpaid.getAdapter().getCount() - unpaid.getHeaderViewsCount() - unpaid.getFooterViewsCount() == rows, "not cancelled");
		}
		AboutMeOrderListActivity screen = AboutMeOrderListActivity.getInstance();
		// With no unpaid order left, the list is hidden and the no-data text shows the unpaid
		// message.
		assertEquals(View.GONE, unpaid.getVisibility());
		assertEquals(screen.getString(R.string.no_unpayment_data), text(screen, R.id.no_data_text));
	}

	@Test
	public void unknownTakenAndEmptyVoucherCodesAreRefused() {
		AboutMeVoucherActivity screen = openFromMe(R.id.am_my_voucher, AboutMeVoucherActivity.class);
		// Each pair is a code and the name of the string resource it should toast: an unknown
		// code, one already taken, and a blank one. getIdentifier resolves the name at run time.
		String[][] refusals = { { "NOPE", "code_is_invalid" }, { "WELCOME5", "code_is_efectived" }, { " ", "input_activation_coupon_msg" } };
		for (String[] refusal : refusals) {
			activate(screen, refusal[0]);
			String shown = screen.getString(screen.getResources().getIdentifier(refusal[1], "string", screen.getPackageName()));
			waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()), refusal[0] + " not refused");
		}
		// None of the refused codes bound a voucher to the user: the fifth stub voucher still has
		// no UserID.
		assertFalse(StubServer.data.getAsJsonArray("vouchers").get(4).getAsJsonObject().has("UserID"));
	}

	@Test
	public void aGroupBuySearchWithoutResultsSaysSo() {
		// Login comes first so that the search runs as zhangsan. A term with no match shows the
		// no-goods view and hides the result list.
		AppRun.loginAndOpenMainTabs();
		CollSearchGoodsActivity search = AppRun.open(new Intent(AppRun.app(), CollSearchGoodsActivity.class));
		((EditText) search.findViewById(R.id.searchContext)).setText("咖啡");
		search.findViewById(R.id.search_button).performClick();
		waitFor(() -> search.findViewById(R.id.search_no_goods).getVisibility() == View.VISIBLE, "no \"nothing found\"");
		assertEquals(View.GONE, search.findViewById(R.id.coll_listview).getVisibility());
	}
}
