/*
 * Drives the app's service screens end to end under Robolectric. Each test logs in through AppRun,
 * taps through real activities and checks both the widgets and the records the stub server keeps.
 * A screen started by a tap is caught with waitForStartedActivity or openNext and then opened. Its
 * result is fed back with returnResult, so the screens run one at a time in the order a user would
 * reach them. The private helpers at the end reach each feature's entry screen and wait for its
 * data, and they find, tap and count list rows. MediaScanner serves the album and camera to the
 * publishing test.
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.text;
import static com.neusoft.jfsl.AppRun.waitFor;
import static com.neusoft.jfsl.AppRun.waitForRows;
import static com.neusoft.jfsl.AppRun.findText;
import static com.neusoft.jfsl.AppRun.returnResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.jfsl.activity.CameraActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountSurePayActivity;
import com.neusoft.jfsl.activity.HelpNetGalleryActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.InviteActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.NeighborPrivateChatActivity;
import com.neusoft.jfsl.activity.ServiceCleanActivity;
import com.neusoft.jfsl.activity.ServiceCleanChooseDate;
import com.neusoft.jfsl.activity.ServiceCleanConfirmOrderActivity;
import com.neusoft.jfsl.activity.ServiceCleanOrderActivity;
import com.neusoft.jfsl.activity.ServiceDetailActivity;
import com.neusoft.jfsl.activity.ServiceHelpMeActivity;
import com.neusoft.jfsl.activity.ServiceHelpMeDetailActivity;
import com.neusoft.jfsl.activity.ServiceHelpMeDetailEditActivity;
import com.neusoft.jfsl.activity.ServiceHelpReleaseActivity;
import com.neusoft.jfsl.activity.ServiceListActivity;
import com.neusoft.jfsl.activity.ServicePhoneActivity;
import com.neusoft.jfsl.activity.ServicePhoneAddActivity;
import com.neusoft.jfsl.activity.ServicePhoneDetailActivity;
import com.neusoft.jfsl.activity.ServicePhoneErrorRecovery;
import com.neusoft.jfsl.activity.ServiceShareActivity;
import com.neusoft.jfsl.activity.ServiceWashingActivity;
import com.neusoft.jfsl.activity.ServiceWashingChooseActivity;
import com.neusoft.jfsl.activity.ServiceWashingOrderActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.localphoto.SelectPhotoActivity;
import com.neusoft.jfsl.utils.AccessTokenKeeper;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.view.TitleBarView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The services jobs from the app's start against the stub server: the service catalogue
 * (tab 2), notices, home cleaning, laundry, the phone book, the neighbour help board, sharing and
 * invitations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesJobsTest {

	/**
	 * AppRun supplies the rule that runs each test with the servers the app talks to;
	 * StubServer.find and StubServer.list below read and change that server's records directly.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	/**
	 * Checks which badge each catalogue row shows and which screen each row starts, from the
	 * native and the web-backed rows alike.
	 */
	@Test
	public void catalogueRowsShowBadgesAndOpenTheirScreens() throws Exception {
		// a web address keeps its case
		StubServer.find("serviceSortList", "Title", "社区活动").addProperty("TargetUrl", "http://api.service.example:8080/web/Activity.html");
		// The server record is changed before the tab opens so that the list the app loads already
		// carries the new target address.
		ServiceListActivity services = servicesTab();
		ListView list = (ListView) services.findViewById(R.id.service_list);
		// getCreatedFromResId tells which drawable resource the badge background was inflated
		// from, so the test compares resource ids rather than pixels.
		assertEquals(R.drawable.tip_hot, shadowOf(row(list, "便利店").findViewById(R.id.service_tip).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tip_beta, shadowOf(row(list, "保洁").findViewById(R.id.service_tip).getBackground()).getCreatedFromResId());
		// A row with no badge keeps the badge view INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(list, "洗衣").findViewById(R.id.service_tip).getVisibility());
		// Renders the tab host to an image under the given name, after the checks that need the
		// rows on screen.
		AppRun.draw(JfslMainTabActivity.getInstance(), "catalogue");

		// Each tap only records a started intent; nothing is opened, so the catalogue stays in
		// front for the next row.
		row(list, "保洁").performClick();
		assertEquals(ServiceCleanActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		row(list, "洗衣").performClick();
		assertEquals(ServiceWashingActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		row(list, "物业公告").performClick();
		Intent notices = AppRun.waitForStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), notices.getComponent().getClassName());
		// The notices screen gets its catalogue entry as the string extra "position", the same key
		// the empty-notices test sets by hand to 152.
		assertEquals("151", notices.getStringExtra("position"));
		row(list, "社区活动").performClick();
		Intent web = AppRun.waitForStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The row's TargetUrl, set at the start, is passed through unchanged as KEY_URL.
		assertEquals("http://api.service.example:8080/web/Activity.html", web.getStringExtra("KEY_URL"));
	}

	@Test
	public void noticesFromTheHomeIconListItemsThatOpenTheirPages() throws Exception {
		// Tab "0" of the local activity manager is the home page, whose icons lead to notices, the
		// phone book and the help board.
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getLocalActivityManager().getActivity("0").findViewById(R.id.information_img).performClick();
		ServiceDetailActivity notices = AppRun.openNext(ServiceDetailActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.service_detail_list);
		// Two children means both notices from the server are drawn; until then the list may still
		// be empty while the request runs.
		AppRun.waitUntil(() -> list.getChildCount() == 2, "no notices");
		// With notices present the empty-state view that carries the hot line stays hidden.
		assertEquals(View.GONE, notices.findViewById(R.id.no_content).getVisibility());
		assertTrue(hasText(list.getChildAt(1), "电梯年检公告"));
		AppRun.draw(notices, "notices");

		// Item 0 is the first notice; its page opens in the web screen with the notice title as
		// the screen title.
		clickItem(list, 0);
		Intent page = AppRun.waitForStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.service.example:8080/web/notice.html?id=1", page.getStringExtra("KEY_URL"));
		assertEquals("停水通知：3月5日9:00-15:00", page.getStringExtra("title"));
	}

	/**
	 * Walks one cleaning order from form to payment: the price comes from the server's area list,
	 * the order is created before payment starts, and a failed payment leaves it unpaid.
	 */
	@Test
	public void homeCleaningIsPricedOnTheServerOrderedAndLeftUnpaid() throws Exception {
		// Type 0 is chosen by the helper; the contact fields are filled in from the logged-in user
		// before anything is typed.
		ServiceCleanOrderActivity form = cleaningForm(0);
		assertEquals("张三", text(form, R.id.ser_clean_edit_contacts));
		assertEquals("13800000001", text(form, R.id.ser_clean_edit_phone));
		form.findViewById(R.id.ser_clean_area_detail).performClick();
		// Choosing the third area entry of the dialog list sets the price; startsWith is used
		// because more text follows the amount.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2);
		assertTrue(text(form, R.id.ser_clean_price).startsWith("180.0元"));
		form.findViewById(R.id.time_choose).performClick();
		Intent chooseDate = AppRun.waitForStartedActivity();
		// The date chooser is opened from the captured intent, its second time slot tapped and
		// saved, and its result handed back to the form, which then shows that slot.
		ServiceCleanChooseDate chooser = AppRun.open(chooseDate);
		clickItem((AdapterView<?>) chooser.findViewById(R.id.gridview_time), 1);
		((TitleBarView) chooser.findViewById(R.id.title_bar)).getSaveButton().performClick();
		returnResult(form, chooseDate, chooser);
		assertEquals("10:00-12:00", text(form, R.id.ser_clean_subscribe_time));

		form.findViewById(R.id.ser_clean_next).performClick();
		Intent confirmIntent = AppRun.waitForStartedActivity();
		ServiceCleanConfirmOrderActivity confirm = AppRun.open(confirmIntent);
		confirm.findViewById(R.id.ser_clean_confirm).performClick();
		Intent pay = AppRun.waitForStartedActivity();
		assertEquals(DiscountSurePayActivity.class.getName(), pay.getComponent().getClassName());
		// newestOrder reads the most recently stored order on the stub server, so the order must
		// exist before the pay screen is used.
		JsonObject order = CollJobsTest.newestOrder();
		assertEquals("1", order.get("OrgType").getAsString());
		assertEquals("unpayment", order.get("Ostatus").getAsString());
		assertEquals("1", order.get("UserID").getAsString());
		assertEquals("180.00", order.get("TotalPrice").getAsString());
		assertEquals("张三", order.get("Contacts").getAsString());
		// The pay screen gets the order number as its subject, the order id as ORDERIDS and the
		// total with two decimals as PRICE.
		assertEquals(order.get("OrderNo").getAsString(), pay.getStringExtra("SUBJECT"));
		assertEquals(order.get("Id").getAsString(), pay.getStringExtra("ORDERIDS"));
		assertEquals("180.00", pay.getStringExtra("PRICE"));
		// The confirmation closes itself after starting payment; its result then closes the form
		// too.
		AppRun.waitUntil(confirm::isFinishing, "confirmation stays open");
		returnResult(form, confirmIntent, confirm);
		assertTrue(form.isFinishing());

		// paid with Alipay, whose stand-in never pays: the order stays unpaid
		DiscountSurePayActivity payScreen = AppRun.open(pay);
		// Payment method 0 is chosen; the app then shows a toast saying the method is unavailable,
		// and the server order keeps status unpayment.
		DiscountJobsTest.payWith(payScreen, 0);
		waitFor(() -> "支付宝不可用，未支付".equals(ShadowToast.getTextOfLatestToast()), "Alipay not asked");
		assertEquals("unpayment", CollJobsTest.newestOrder().get("Ostatus").getAsString());
		AppRun.draw(payScreen, "cleaning-pay");
	}

	/**
	 * Follows a laundry order from the phone button and item choice to the stored order and its
	 * item counts.
	 */
	@Test
	public void laundryOrdersTheChosenItemsAndCountsAndCallsTheLaundry() throws Exception {
		ServiceWashingActivity laundry = laundry();
		// The call and order buttons live inside the theview container, so they are looked up
		// through it.
		laundry.findViewById(R.id.theview).findViewById(R.id.ser_phone_ask).performClick();
		Intent dial = AppRun.waitForStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the laundry's number as a tel: URI and only opens the dialler,
		// without placing the call.
		assertEquals("tel:024-88880002", dial.getDataString());

		ServiceWashingChooseActivity choose = laundryChoice(laundry);
		ExpandableListView categories = (ExpandableListView) choose.findViewById(R.id.expandablelist);
		// Clicking group 0 expands it; clicking group 3 later collapses group 0 again, as the next
		// assertion shows, so only one category is open at a time.
		clickItem(categories, 0);
		// Two taps on the add button give two shirts; together with one pair of trousers the order
		// screen totals 37.0, and one more shirt there raises it to 47.0, so a shirt costs 10.0.
		row(categories, "衬衫").findViewById(R.id.item_quantity_add).performClick();
		row(categories, "衬衫").findViewById(R.id.item_quantity_add).performClick();
		clickItem(categories, 3);
		assertTrue(!categories.isGroupExpanded(0));
		row(categories, "西裤").findViewById(R.id.item_quantity_add).performClick();
		((TitleBarView) choose.findViewById(R.id.title_bar)).getSaveButton().performClick();
		Intent orderIntent = AppRun.waitForStartedActivity();
		ServiceWashingOrderActivity order = AppRun.open(orderIntent);
		assertEquals("37.0元", text(order, R.id.total_price));
		// Counts can still be changed on the order screen, and the total follows at once.
		row((ListView) order.findViewById(R.id.lv_goods), "衬衫").findViewById(R.id.item_quantity_add).performClick();
		assertEquals("47.0元", text(order, R.id.total_price));
		AppRun.draw(order, "laundry-order");

		order.findViewById(R.id.submit).performClick();
		Intent pay = AppRun.waitForStartedActivity();
		assertEquals(DiscountSurePayActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject placed = CollJobsTest.newestOrder();
		assertEquals("2", placed.get("OrgType").getAsString());
		assertEquals("47.00", placed.get("TotalPrice").getAsString());
		assertEquals("张三", placed.get("Contacts").getAsString());
		// Two distinct items give two GoodList entries; the shirts entry must count 3 (two chosen
		// plus one added) and the other entry 1.
		assertEquals(2, placed.getAsJsonArray("GoodList").size());
		for (JsonElement good : placed.getAsJsonArray("GoodList")) {
			assertEquals("衬衫".equals(good.getAsJsonObject().get("Title").getAsString()) ? "3" : "1",
					good.getAsJsonObject().get("Count").getAsString());
		}
		assertEquals("47.00", pay.getStringExtra("PRICE"));
		// The order screen closes after starting payment, and its result closes the choice screen
		// behind it.
		AppRun.waitUntil(order::isFinishing, "order stays open");
		returnResult(choose, orderIntent, order);
		assertTrue(choose.isFinishing());
	}

	/**
	 * Covers paging, category filtering, sorting by call count and the call counter, which goes up
	 * both in the list and on the server.
	 */
	@Test
	public void phoneBookFiltersSortsPagesAndCountsTheCallsDialled() throws Exception {
		ServicePhoneActivity phones = phoneBook();
		ListView list = (ListView) phones.findViewById(R.id.service_phone_list);
		// The first page shows 7 numbers; the footer loads the rest, 9 in all, and hides itself
		// once nothing is left to load.
		assertEquals(7, rows(list));
		View more = phones.findViewById(R.id.list_footview);
		more.performClick();
		AppRun.waitUntil(() -> rows(list) == 9, "no second page");
		assertEquals(View.GONE, more.getVisibility());

		phones.findViewById(R.id.category_layout).performClick();
		ListView categories = (ListView) phones.findViewById(R.id.category_listview);
		// The category list has 4 entries; entry 2 narrows the list to the 3 repair numbers named
		// in the wait message.
		AppRun.waitUntil(() -> categories.getChildCount() == 4, "no categories");
		clickItem(categories, 2);
		AppRun.waitUntil(() -> rows(list) == 3, "no numbers of 维修");
		phones.findViewById(R.id.default_rl).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort), 1);
		// Sort option 1 orders by calls; the wait ends once the named row is third, that is two
		// places below the headers.
		AppRun.waitUntil(() -> list.getHeaderViewsCount() + 2 == list.getPositionForView(row(list, "维修·公安备案")),
				"not sorted by calls");
		View repairs = row(list, "维修·上门服务");
		// After sorting, the door-service row is first below the headers, and its info text has
		// been laid out with a real width.
		assertEquals(list.getHeaderViewsCount(), list.getPositionForView(repairs));
		assertTrue(repairs.findViewById(R.id.service_phone_info).getWidth() > 0);

		repairs.findViewById(R.id.service_phone_call_layout).performClick();
		Intent dial = AppRun.waitForStartedActivity();
		assertEquals("tel:13900001001", dial.getDataString());
		// Dialling from the list raises the row's count to 21 at once; the call from the detail
		// screen makes it 22 after returning.
		assertEquals("21", text(row(list, "维修·上门服务"), R.id.service_phone_call_count));
		clickItem(list, list.getPositionForView(row(list, "维修·上门服务")));
		Intent detailIntent = AppRun.waitForStartedActivity();
		ServicePhoneDetailActivity detail = AppRun.open(detailIntent);
		assertEquals("13900001001", text(detail, R.id.ser_phone_detail_number));
		detail.findViewById(R.id.ser_phone_call_btn).performClick();
		assertEquals("tel:13900001001", AppRun.waitForStartedActivity().getDataString());
		AppRun.tapTitleButton(detail, R.drawable.btn_back);
		returnResult(phones, detailIntent, detail);
		assertEquals("22", text(row(list, "维修·上门服务"), R.id.service_phone_call_count));
		// The server count follows asynchronously, so it is polled rather than asserted.
		AppRun.waitUntil(() -> "22".equals(StubServer.find("tels", "Id", "3").get("Call").getAsString()), "calls not counted");
		AppRun.draw(phones, "phone-book");
	}

	/**
	 * Runs the owner's side of the phone book: adding a number in a category, reporting a wrong
	 * one, and deleting one's own.
	 */
	@Test
	public void phoneBookAddsANumberDeletesOwnAndReportsAWrongOne() throws Exception {
		ServicePhoneActivity phones = phoneBook();
		AppRun.tapTitleButton(phones, R.drawable.btn_plus_selector);
		ServicePhoneAddActivity add = AppRun.openNext(ServicePhoneAddActivity.class);
		add.findViewById(R.id.category_layout).performClick();
		ListView addCategories = (ListView) add.findViewById(R.id.category_listview);
		// The add screen's category list has 3 entries, one fewer than the filter list of the
		// phone book itself, which has 4.
		AppRun.waitUntil(() -> addCategories.getChildCount() == 3, "no categories");
		clickItem(addCategories, 0);
		((EditText) add.findViewById(R.id.ser_phone_add_et)).setText("024-88886666");
		((EditText) add.findViewById(R.id.ser_phone_addition)).setText("快递驿站");
		((TitleBarView) add.findViewById(R.id.service_phone_add_title_bar)).getSaveButton().performClick();
		// The add screen closes itself once the server accepts the number.
		AppRun.waitUntil(add::isFinishing, "number not added");

		phones.findViewById(R.id.category_layout).performClick();
		ListView categories = (ListView) phones.findViewById(R.id.category_listview);
		AppRun.waitUntil(() -> categories.getChildCount() == 4, "no categories");
		// Filter entry 1 is the category that the number was added to on the add screen; it then
		// holds 3 rows, the new one drawn as child 3.
		clickItem(categories, 1);
		ListView list = (ListView) phones.findViewById(R.id.service_phone_list);
		AppRun.waitUntil(() -> rows(list) == 3, "added number not listed");
		assertEquals("024-88886666", text(list.getChildAt(3), R.id.service_phone_num));

		list.getChildAt(3).findViewById(R.id.error_recovery_layout).performClick();
		ServicePhoneErrorRecovery report = AppRun.openNext(ServicePhoneErrorRecovery.class);
		// the cause already chosen, tapped again, stays chosen
		report.findViewById(R.id.ser_phone_error_num_layout).performClick();
		((EditText) report.findViewById(R.id.ser_phone_right_num)).setText("024-88886667");
		((TitleBarView) report.findViewById(R.id.ser_phone_error_recovery_title_bar)).getSaveButton().performClick();
		AppRun.waitUntil(report::isFinishing, "report not sent");
		// The report is stored with the corrected number; cause 0 is the cause that was already
		// selected when the report screen opened.
		JsonObject reported = StubServer.find("telCorrections", "Phone", "024-88886667");
		assertEquals("0", reported.get("Cause").getAsString());

		clickItem(list, 3);
		ServicePhoneDetailActivity detail = AppRun.openNext(ServicePhoneDetailActivity.class);
		// The title's delete button is offered on the detail; for one's own number the server
		// deletes it, the detail closes and a success toast shows.
		AppRun.tapTitleButton(detail, R.drawable.del_button_selector);
		AppRun.waitUntil(detail::isFinishing, "own number not deleted");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(StubServer.find("tels", "Phone", "024-88886666"));
		AppRun.draw(report, "phone-report");
	}

	/**
	 * Checks the help board's first page, its row details, the picture gallery, loading the second
	 * page and the three filters.
	 */
	@Test
	public void helpBoardListsFiltersPagesAndOpensAPostsPictures() throws Exception {
		ServiceHelpMeActivity board = helpBoard();
		ListView list = (ListView) board.findViewById(R.id.help_list);
		// The first page has 10 posts; the marked rows show a review count, a voice length in
		// seconds and a status label.
		assertEquals(10, rows(list));
		View top = row(list, "谁家有打气筒？自行车没气了，借用一下");
		assertEquals("2", text(top, R.id.ReviewCount));
		assertEquals("6秒", text(top, R.id.voice_duration));
		assertEquals("已解决", text(row(list, "家里水管漏水，求助懂行的邻居"), R.id.help_type));
		View own = row(list, "求借一个梯子，换灯泡用");
		// For the user's own post the edit button shows and the call button is gone; other
		// authors' rows show the call button.
		assertEquals(View.VISIBLE, own.findViewById(R.id.help_detail_edit).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.call_him).getVisibility());

		ImageView picture = (ImageView) top.findViewById(R.id.content_img);
		// The picture gets its click listener only once it has been loaded, so the test waits for
		// the listener before tapping.
		AppRun.waitUntil(picture::hasOnClickListeners, "picture not shown");
		picture.performClick();
		Intent gallery = AppRun.waitForStartedActivity();
		assertEquals(HelpNetGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives the post's pictures as a serializable list of HelpMePicList items,
		// each with its URL.
		ArrayList<?> pictures = (ArrayList<?>) gallery.getSerializableExtra("PicUrlList");
		assertEquals("http://api.service.example:8080/img/placeholder.png", ((HelpMePicList) pictures.get(0)).getUrl());

		// Pulling up at the bottom triggers the next page; it is repeated, at most 20 times, while
		// the last row is not yet visible, and the main looper's clock is advanced by 2 seconds
		// after each pull.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			AppRun.pullUp(list);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// The second page adds 2 posts, making 12.
		AppRun.waitUntil(() -> rows(list) == 12, "no second page");
		assertEquals("2", text(row(list, "楼下快递柜打不开了，谁知道物业电话？"), R.id.ReviewCount));

		// Filter 0 shows the user's own posts, 2 of them; filter 2 shows the expired ones, 2 as
		// well; filter 1 shows the open ones, 9 in all.
		chooseHelpFilter(board, 0);
		AppRun.waitUntil(() -> rows(list) == 2, "not own posts");
		// row throws if the post is missing, so this line asserts that the post is on the filtered
		// list.
		row(list, "周末组织楼下打羽毛球，有人一起吗？");
		chooseHelpFilter(board, 2);
		AppRun.waitUntil(() -> rows(list) == 2 && hasText(list, "早市谁去，帮忙带两斤鸡蛋"), "not expired posts");
		assertEquals("已过期", text(row(list, "晚上八点前谁能帮忙收个快递"), R.id.help_type));
		chooseHelpFilter(board, 1);
		AppRun.waitUntil(() -> rows(list) == 9, "not open posts");
		AppRun.draw(board, "help-board");
	}

	/**
	 * Tapping a post's voice clip must download the file from the server into the local cache
	 * folder and play that file, without the media manager logging anything.
	 */
	@Test
	public void aPostsVoiceClipIsDownloadedFromTheServerAndPlayed() throws Exception {
		String clip = Constants.LOCAL_FOLDER_PATH + "help_voice/13.amr";
		// A one-element array so that the lambda below can hand back the bytes it read.
		byte[][] played = new byte[1][];
		// Robolectric asks this provider for every data source a MediaPlayer is given; when the
		// source is the cached clip path, the file is read at that moment, showing that it was
		// already downloaded when playback began.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (source.equals(DataSource.toDataSource(clip))) {
				try {
					played[0] = Files.readAllBytes(Paths.get(clip));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
			// Every source is reported as playable with a 6000 ms duration, so any
			// MediaPlayer.setDataSource in the app succeeds.
			return new ShadowMediaPlayer.MediaInfo(6000, 0);
		});
		ServiceHelpMeActivity board = helpBoard();
		row((ListView) board.findViewById(R.id.help_list), "谁家有打气筒？自行车没气了，借用一下")
				.findViewById(R.id.voice_layout).performClick();
		AppRun.waitUntil(() -> played[0] != null, "clip not played");
		// The played bytes must equal the server's file for post 13.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-files/voice/help13.amr")), played[0]);
		assertTrue(ShadowLog.getLogsForTag("MediaManager").isEmpty());
	}

	/**
	 * One post's author is contacted twice: the call is counted on the server, and the message
	 * opens a private chat aimed at the author.
	 */
	@Test
	public void contactingAnAuthorDialsAndCountsTheCallOrOpensTheChatWithThem() {
		ServiceHelpMeActivity board = helpBoard();
		ListView list = (ListView) board.findViewById(R.id.help_list);
		row(list, "小区东门有只走失的小狗，谁家的？").findViewById(R.id.call_him).performClick();
		assertEquals("tel:13800000002", AppRun.waitForStartedActivity().getDataString());
		// The wait polls this array, so it relies on the server adding the contact to the stored
		// post's own array.
		JsonArray contacts = StubServer.find("helpPosts", "Aid", "10").getAsJsonArray("Contacts");
		AppRun.waitUntil(() -> contacts.size() == 1, "call not counted");
		// The counted contact has type 1 and user 1, the logged-in user.
		assertEquals("1", contacts.get(0).getAsJsonObject().get("Type").getAsString());
		assertEquals("1", contacts.get(0).getAsJsonObject().get("UserID").getAsString());

		row(list, "小区东门有只走失的小狗，谁家的？").findViewById(R.id.message_him).performClick();
		Intent chat = AppRun.waitForStartedActivity();
		assertEquals(NeighborPrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to client 2, the author, and starts with a reply line quoting the
		// post's title.
		assertEquals(2, chat.getIntExtra("TargetClientId", 0));
		assertEquals("回复我的主题：小区东门有只走失的小狗，谁家的？", chat.getStringExtra("content"));
	}

	/**
	 * For an author whose phone is hidden, the call button only shows a dialog suggesting a
	 * message; nothing is dialled and nothing counted.
	 */
	@Test
	public void anAuthorWhoHidesThePhoneCanOnlyBeMessaged() {
		ServiceHelpMeActivity board = helpBoard();
		row((ListView) board.findViewById(R.id.help_list), "求推荐靠谱的家电维修师傅").findViewById(R.id.call_him).performClick();
		AppRun.idle();
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该用户未公开自己的电话，试试站内消息联系他吧"));
		// getNextStartedActivity returns null when the tap started no activity at all.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		assertEquals(0, StubServer.find("helpPosts", "Aid", "12").getAsJsonArray("Contacts").size());
	}

	/**
	 * Adds a comment, replies to one and deletes one's own, and checks that the count follows on
	 * the detail and, after returning, on the board.
	 */
	@Test
	public void commentingReplyingAndDeletingOwnCommentChangeThePostsCounts() throws Exception {
		ServiceHelpMeActivity board = helpBoard();
		ListView list = (ListView) board.findViewById(R.id.help_list);
		String post = "谁家有打气筒？自行车没气了，借用一下";
		// Tapping the review count on a row opens the post's detail, which loads its 2 comments.
		row(list, post).findViewById(R.id.ReviewCount).performClick();
		Intent detailIntent = AppRun.waitForStartedActivity();
		ServiceHelpMeDetailActivity detail = AppRun.open(detailIntent);
		ListView comments = (ListView) detail.findViewById(R.id.lv_contact);
		AppRun.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2, "no comments");

		// Tapping the detail's own review count opens the comment box; sending adds the comment,
		// and the count shows 3.
		detail.findViewById(R.id.ReviewCount).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("我也有一个，可以借你");
		detail.findViewById(R.id.send_comment).performClick();
		AppRun.waitUntil(() -> comments.getAdapter().getCount() == 3, "comment not added");
		assertEquals("3", text(detail, R.id.ReviewCount));
		// The new comment's avatar counts as loaded once its head photo background is a bitmap.
		AppRun.waitUntil(() -> row(comments, "我也有一个，可以借你").findViewById(R.id.head_photo).getBackground() instanceof BitmapDrawable,
				"no commenter's avatar");

		// Tapping another user's comment makes the next one sent a reply; the reply is drawn
		// first, prefixed with the quoted name.
		row(comments, "楼下车棚有公用的打气筒").performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("谢谢");
		detail.findViewById(R.id.send_comment).performClick();
		AppRun.waitUntil(() -> comments.getAdapter().getCount() == 4, "reply not added");
		assertEquals("回复:王五: 谢谢", text(comments.getChildAt(0), R.id.comment_detail));

		// Tapping one's own comment asks whether to delete it; confirming removes it from the list
		// and from the server.
		row(comments, "我家有，晚上给你送过去").performClick();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		AppRun.waitUntil(() -> comments.getAdapter().getCount() == 3, "own comment not deleted");
		assertNull(StubServer.find("helpComments", "Content", "我家有，晚上给你送过去"));

		AppRun.draw(detail, "help-detail");
		AppRun.tapTitleButton(detail, R.drawable.btn_back);
		// The detail's result makes the board reload the row, which then shows 3 reviews.
		returnResult(board, detailIntent, detail);
		assertEquals("3", text(row(list, post), R.id.ReviewCount));
	}

	/**
	 * Edits the user's own post, marks it solved and deletes it, and checks after each step that
	 * the post screen and the board reload.
	 */
	@Test
	public void ownPostIsEditedEndedAndDeletedAndTheListFollows() throws Exception {
		ServiceHelpMeActivity board = helpBoard();
		ListView list = (ListView) board.findViewById(R.id.help_list);
		row(list, "求借一个梯子，换灯泡用").findViewById(R.id.help_detail_edit).performClick();
		ServiceHelpMeDetailEditActivity own = AppRun.openNext(ServiceHelpMeDetailEditActivity.class);
		// The parent view stays hidden until the post has loaded.
		AppRun.waitUntil(() -> own.findViewById(R.id.parent).getVisibility() == View.VISIBLE, "no post");
		// The own-post screen lists the 2 contacts who called or wrote.
		assertEquals("2", text(own, R.id.contact_count));
		ListView contacts = (ListView) own.findViewById(R.id.lv_contact);
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(2, contacts.getAdapter().getCount());

		own.findViewById(R.id.modify).performClick();
		ServiceHelpReleaseActivity edit = AppRun.openNext(ServiceHelpReleaseActivity.class);
		// The release screen doubles as the edit screen: it then shows its edit title and hides
		// the voice recorder.
		assertEquals("修改求助", text(edit, R.id.distric_name));
		assertEquals(View.GONE, edit.findViewById(R.id.record_layout).getVisibility());
		((EditText) edit.findViewById(R.id.desc_et)).setText("求借一个梯子，换客厅的灯泡用");
		edit.findViewById(R.id.time_ll).performClick();
		// The fourth validity option is chosen; saving closes the screen with a success toast.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_list), 3);
		edit.findViewById(R.id.save).performClick();
		AppRun.waitUntil(edit::isFinishing, "post not modified");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The post text is shown indented by eight spaces.
		AppRun.waitUntil(() -> text(own, R.id.content_txt).equals("        求借一个梯子，换客厅的灯泡用"), "post not reloaded");
		AppRun.waitUntil(() -> findRow(list, "求借一个梯子，换客厅的灯泡用") != null, "list not reloaded");

		// Ending the post switches its status to solved and leaves a single button, which is then
		// the delete button.
		own.findViewById(R.id.deal).performClick();
		AppRun.waitUntil(() -> "已解决".equals(text(own, R.id.help_type)), "post not ended");
		assertEquals(View.VISIBLE, own.findViewById(R.id.one_btn).getVisibility());
		AppRun.waitUntil(() -> findRow(list, "求借一个梯子，换客厅的灯泡用") != null
				&& "已解决".equals(text(findRow(list, "求借一个梯子，换客厅的灯泡用"), R.id.help_type)), "list not reloaded");

		AppRun.draw(own, "help-own");
		own.findViewById(R.id.delete).performClick();
		AppRun.waitUntil(own::isFinishing, "post not deleted");
		// After deleting, the board still shows 10 rows, a later post moving up, and the server no
		// longer has post 11.
		AppRun.waitUntil(() -> rows(list) == 10 && findRow(list, "求借一个梯子，换客厅的灯泡用") == null, "list not reloaded");
		assertNull(StubServer.find("helpPosts", "Aid", "11"));
	}

	/**
	 * Publishes a post with one album picture, one camera photo and a voice clip, then checks the
	 * board and the uploaded files; the Microphone shadow supplies the recorded sound.
	 */
	@Test
	@Config(shadows = AppRun.Microphone.class)
	public void publishingAPostUploadsItsPicturesAndVoiceAndShowsItAtTheTop() throws Exception {
		// MediaScanner is registered under the MediaStore authority, so queries and calls that the
		// album and camera send there reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "street.png");
		album.getParentFile().mkdirs();
		// One small PNG in the DCIM folder is the album's only picture.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", album);
		ServiceHelpMeActivity board = helpBoard();
		board.findViewById(R.id.btn_more).performClick();
		// Built with a controller instead of AppRun.open so the test can drive its later lifecycle
		// steps itself.
		ActivityController<ServiceHelpReleaseActivity> releasing = Robolectric.buildActivity(
				ServiceHelpReleaseActivity.class, AppRun.waitForStartedActivity()).setup().visible();
		ServiceHelpReleaseActivity release = releasing.get();
		GridView pictures = (GridView) release.findViewById(R.id.noScrollgridview);
		byte[] photo = Files.readAllBytes(Paths.get("stubs/server-files/img/placeholder.png"));

		// a picture from the album before the camera has been used
		clickItem(pictures, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_pic).performClick();
		Intent pick = AppRun.waitForStartedActivity();
		SelectPhotoActivity albumScreen = AppRun.open(pick);
		// The album screen's first picture is the PNG written above.
		clickItem((GridView) albumScreen.findViewById(R.id.photo_grid), 0);
		returnResult(release, pick, albumScreen);
		AppRun.waitUntil(() -> pictures.getAdapter().getCount() == 2, "album picture not added");

		clickItem(pictures, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_pic).performClick();
		Intent cameraIntent = AppRun.waitForStartedActivity();
		CameraActivity camera = AppRun.open(cameraIntent);
		// The camera screen starts the capture intent itself; the test writes the photo to the
		// EXTRA_OUTPUT path and returns RESULT_OK, as a camera app would.
		Intent capture = AppRun.waitForStartedActivity();
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(shot.getPath()), photo);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		returnResult(release, cameraIntent, camera);
		AppRun.waitUntil(() -> pictures.getAdapter().getCount() == 3, "photo not added");

		View voice = release.findViewById(R.id.voice_btn);
		// Holding the voice button for 1.5 seconds of wall time and releasing it records a clip
		// shown as 1 second long.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long end = System.currentTimeMillis() + 1500;
		AppRun.waitUntil(() -> System.currentTimeMillis() > end, "");
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("1秒", text(release, R.id.voice_txt));

		((EditText) release.findViewById(R.id.desc_et)).setText("谁能帮忙照看一下花草，出差三天");
		release.findViewById(R.id.time_ll).performClick();
		// Third validity option; the post is published with a toast, and the release screen closes
		// itself.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_list), 2);
		release.findViewById(R.id.save).performClick();
		AppRun.waitUntil(release::isFinishing, "post not published");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Android destroys the finished screen (which empties the shared picture list Bimp)
		releasing.pause().stop().destroy();

		ListView list = (ListView) board.findViewById(R.id.help_list);
		// The board reloads to 10 rows with the new post first below the headers, showing the
		// voice length and the picture strip.
		AppRun.waitUntil(() -> rows(list) == 10 && findRow(list, "谁能帮忙照看一下花草，出差三天") != null, "not listed");
		View top = row(list, "谁能帮忙照看一下花草，出差三天");
		assertEquals(list.getHeaderViewsCount(), list.getPositionForView(top));
		assertEquals("1秒", text(top, R.id.voice_duration));
		assertEquals(View.VISIBLE, top.findViewById(R.id.img_list_layout).getVisibility());
		JsonObject post = StubServer.find("helpPosts", "Content", "谁能帮忙照看一下花草，出差三天");
		JsonArray uploaded = post.getAsJsonArray("PicList");
		// The server holds both pictures in the order they were added, album first; each is
		// fetched by its URL and compared byte for byte.
		assertEquals(2, uploaded.size());
		assertArrayEquals(Files.readAllBytes(album.toPath()), fetch(uploaded.get(0).getAsJsonObject().get("Url").getAsString()));
		assertArrayEquals(photo, fetch(uploaded.get(1).getAsJsonObject().get("Url").getAsString()));
		String clip = post.getAsJsonArray("VoiceList").get(0).getAsJsonObject().get("Url").getAsString();
		assertArrayEquals(AppRun.Microphone.VOICE, fetch(clip));
		AppRun.draw(board, "help-published");
	}

	/**
	 * Saving with too short a text, and then with no validity chosen, only shows a toast; the
	 * screen stays open and the server gains no post.
	 */
	@Test
	public void publishingRefusesTooShortTextAndAMissingValidity() {
		ServiceHelpMeActivity board = helpBoard();
		board.findViewById(R.id.btn_more).performClick();
		ServiceHelpReleaseActivity release = AppRun.openNext(ServiceHelpReleaseActivity.class);
		// The post count is read before saving so that any post created by mistake would show up
		// as a difference.
		int posts = StubServer.list("helpPosts").size();
		((EditText) release.findViewById(R.id.desc_et)).setText("借个梯子");
		release.findViewById(R.id.save).performClick();
		assertEquals("内容太少了，请再多写几个字", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.desc_et)).setText("借个梯子用用");
		release.findViewById(R.id.save).performClick();
		assertEquals("请选择有效时间", ShadowToast.getTextOfLatestToast());
		AppRun.idle();
		assertTrue(!release.isFinishing());
		assertEquals(posts, StubServer.list("helpPosts").size());
	}

	/**
	 * Shares a discount good to friends and a group buy to moments, and then shares to Weibo,
	 * which shows a success toast and stores a valid token.
	 */
	@Test
	public void sharingAGoodOrAGroupBuyReachesWeChatMomentsAndWeibo() throws Exception {
		HomePageActivity home = DiscountJobsTest.home(AppRun.loginAndOpenMainTabs());
		home.findViewById(R.id.ad_img1).performClick();
		DiscountDetailActivity good = AppRun.openNext(DiscountDetailActivity.class);
		AppRun.waitFor(() -> ((ListView) good.findViewById(R.id.list)).getAdapter() != null, "no goods detail");
		ServiceShareActivity goods = shareSheet(good);
		goods.findViewById(R.id.tencent_weixin).performClick();
		assertTrue(goods.isFinishing());
		// The share calls are observed through log lines; scene 0 goes to a chat and scene 1 to
		// moments, each with the title and item name.
		assertTrue(logged("WeChatStandIn", "would share to WeChat scene 0: 我在社区生活发现了一个超值优惠，快来看看吧！ / 东北大米5kg"));

		home.findViewById(R.id.coll_img1).performClick();
		CollectiveShopDetailActivity group = AppRun.openNext(CollectiveShopDetailActivity.class);
		AppRun.waitFor(() -> ((ListView) group.findViewById(R.id.list)).getAdapter() != null, "no group buy");
		ServiceShareActivity groupBuy = shareSheet(group);
		groupBuy.findViewById(R.id.tencent_friend).performClick();
		assertTrue(groupBuy.isFinishing());
		assertTrue(logged("WeChatStandIn", "would share to WeChat scene 1: 社区生活划算团购，一起来参团吧！ / 有机蔬菜礼盒"));

		// The good's detail is still open behind, so a second share sheet is opened from it.
		ServiceShareActivity weibo = shareSheet(good);
		weibo.findViewById(R.id.sina_weibo).performClick();
		AppRun.idle();
		assertTrue(logged("WeiboStandIn", "would share to Weibo: SendMultiMessageToWeiboRequest"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// After the Weibo share the stored access token is valid.
		assertTrue(AccessTokenKeeper.readAccessToken(weibo).isSessionValid());
		AppRun.draw(weibo, "share");
	}

	/**
	 * Opens the invite screen from the More popup and checks each invitation route, ending with
	 * Weibo, after which the screen closes.
	 */
	@Test
	public void invitingFriendsByMailSmsWeChatAndWeibo() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.findViewById(R.id.btn_more).performClick();
		View invitation = findText(shadowOf(AppRun.app()).getLatestPopupWindow().getContentView(), "邀请好友");
		((View) invitation.getParent()).performClick();
		InviteActivity invite = AppRun.openNext(InviteActivity.class);

		invite.findViewById(R.id.rl_1).performClick();
		Intent chooser = AppRun.waitForStartedActivity();
		// The mail route starts a chooser; the send intent with subject and text is wrapped in it
		// as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("推荐一个方便生活的手机应用给你", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.download-host.example/Mobile/user/mobile_download"));
		invite.findViewById(R.id.rl_2).performClick();
		Intent sms = AppRun.waitForStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS route has no recipient, and its body ends with the same download link as the
		// mail.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://www.download-host.example/Mobile/user/mobile_download"));

		invite.findViewById(R.id.rl_3).performClick();
		assertTrue(logged("WeChatStandIn", "would share to WeChat scene 0: 街坊四邻--让生活更方便！ / 生活服务App，便利店/家政/外卖/生鲜/物业/交流互助，足不出户享优质服务"));
		invite.findViewById(R.id.rl_5).performClick();
		assertTrue(logged("WeChatStandIn", "would share to WeChat scene 1: 街坊四邻--让生活更方便！ / 生活服务App，便利店/家政/外卖/生鲜/物业/交流互助，足不出户享优质服务"));
		invite.findViewById(R.id.rl_4).performClick();
		AppRun.idle();
		assertTrue(logged("WeiboStandIn", "would share to Weibo: SendMultiMessageToWeiboRequest"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(invite.isFinishing());
		AppRun.draw(invite, "invite");
	}

	/**
	 * A notices list that comes back empty shows the hot line in the empty-state view and hides
	 * the list.
	 */
	@Test
	public void emptyNoticesShowTheHotLineInstead() {
		AppRun.loginAndOpenMainTabs();
		Intent intent = new Intent(AppRun.app(), ServiceDetailActivity.class);
		// Opens the notices screen directly with catalogue position 152 rather than through the
		// catalogue.
		intent.putExtra("position", "152");
		intent.putExtra("service_name", "公告");
		ServiceDetailActivity notices = AppRun.open(intent);
		TextView hotLine = (TextView) notices.findViewById(R.id.no_content);
		AppRun.waitUntil(() -> hotLine.getText().toString().contains("400 555 0199"), "no hot line");
		assertEquals(View.VISIBLE, hotLine.getVisibility());
		assertEquals(View.GONE, notices.findViewById(R.id.service_detail_list).getVisibility());
	}

	/**
	 * The cleaning form refuses an area before a type, and the next step without a contact or a
	 * phone, each with a toast and no new screen.
	 */
	@Test
	public void cleaningFormRefusesAnAreaBeforeATypeAndAMissingContactOrPhone() {
		// -1 leaves the type unchosen, so the area button only toasts.
		ServiceCleanOrderActivity form = cleaningForm(-1);
		form.findViewById(R.id.ser_clean_area_detail).performClick();
		assertEquals("请先选择项目类型", ShadowToast.getTextOfLatestToast());
		chooseCleaningType(form, 0);
		form.findViewById(R.id.ser_clean_area_detail).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
		EditText contact = (EditText) form.findViewById(R.id.ser_clean_edit_contacts);
		EditText phone = (EditText) form.findViewById(R.id.ser_clean_edit_phone);
		contact.setText("");
		form.findViewById(R.id.ser_clean_next).performClick();
		assertEquals("请填写完整的必填项", ShadowToast.getTextOfLatestToast());
		contact.setText("张三");
		phone.setText("");
		form.findViewById(R.id.ser_clean_next).performClick();
		assertEquals("请填写完整的必填项", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void cleaningPackagesPriceTheTypedAreaAndNeedThreeMoreVisits() {
		ServiceCleanOrderActivity form = cleaningForm(2);
		// Type 2 shows the extra visit dates.
		assertEquals(View.VISIBLE, form.findViewById(R.id.date_time_back).getVisibility());
		// a lone decimal point is no area yet
		((EditText) form.findViewById(R.id.ser_clean_area_edit)).setText(".");
		// A lone decimal point gives no price.
		assertEquals("", text(form, R.id.ser_clean_price));
		((EditText) form.findViewById(R.id.ser_clean_area_edit)).setText("100");
		// For an area of 100 the price starts with 320.00.
		assertTrue(text(form, R.id.ser_clean_price).startsWith("320.00元"));
		form.findViewById(R.id.ser_clean_next).performClick();
		assertEquals("请填写完整的必填项", ShadowToast.getTextOfLatestToast());
		// Each visit's chooser is saved with the slot it preselects; after the third, the form can
		// go on.
		for (int visit : new int[] { R.id.date_alyout_1, R.id.date_alyout_2, R.id.date_alyout_3 }) {
			form.findViewById(visit).performClick();
			Intent chooseDate = AppRun.waitForStartedActivity();
			ServiceCleanChooseDate chooser = AppRun.open(chooseDate);
			((TitleBarView) chooser.findViewById(R.id.title_bar)).getSaveButton().performClick();
			returnResult(form, chooseDate, chooser);
		}
		form.findViewById(R.id.ser_clean_next).performClick();
		ServiceCleanConfirmOrderActivity confirm = AppRun.openNext(ServiceCleanConfirmOrderActivity.class);
		confirm.findViewById(R.id.ser_clean_confirm).performClick();
		Intent pay = AppRun.waitForStartedActivity();
		assertEquals("320.00", pay.getStringExtra("PRICE"));
		// The stored order's Date field lists 4 comma-separated dates, the first booking plus the
		// three visits.
		assertEquals(4, CollJobsTest.newestOrder().get("Date").getAsString().split(",").length);
	}

	@Test
	public void laundryRefusesAnEmptyChoiceAndChargesFreightUnderTheOnsaleAmount() {
		ServiceWashingChooseActivity choose = laundryChoice(laundry());
		ExpandableListView categories = (ExpandableListView) choose.findViewById(R.id.expandablelist);
		TitleBarView title = (TitleBarView) choose.findViewById(R.id.title_bar);
		title.getSaveButton().performClick();
		assertEquals("请至少选择一件衣物", ShadowToast.getTextOfLatestToast());

		clickItem(categories, 0);
		row(categories, "羽绒服").findViewById(R.id.item_quantity_add).performClick();
		row(categories, "羽绒服").findViewById(R.id.item_quantity_add).performClick();
		title.getSaveButton().performClick();
		ServiceWashingOrderActivity order = AppRun.openNext(ServiceWashingOrderActivity.class);
		// Two down jackets give 70.0 with no freight line; at one, the 5.0 freight applies below
		// 58.0, so 35.0 plus 5.0 gives 40.0.
		assertEquals("70.0元", text(order, R.id.total_price));
		assertEquals(View.GONE, order.findViewById(R.id.txt_2).getVisibility());
		row((ListView) order.findViewById(R.id.lv_goods), "羽绒服").findViewById(R.id.item_quantity_sub).performClick();
		assertEquals("40.0元", text(order, R.id.total_price));
		assertEquals(View.VISIBLE, order.findViewById(R.id.txt_2).getVisibility());
		assertEquals("（含运费5.0元，满58.0元免运费）", text(order, R.id.txt_2));
		order.findViewById(R.id.submit).performClick();
		assertEquals("40.00", AppRun.waitForStartedActivity().getStringExtra("PRICE"));
	}

	@Test
	public void aTypedLaundryCountIsOrdered() {
		ServiceWashingChooseActivity choose = laundryChoice(laundry());
		ExpandableListView categories = (ExpandableListView) choose.findViewById(R.id.expandablelist);
		clickItem(categories, 0);
		((EditText) row(categories, "衬衫").findViewById(R.id.item_quantity_edit)).setText("2");
		((TitleBarView) choose.findViewById(R.id.title_bar)).getSaveButton().performClick();
		ServiceWashingOrderActivity order = AppRun.openNext(ServiceWashingOrderActivity.class);
		assertEquals("25.0元", text(order, R.id.total_price));
	}

	@Test
	public void addingANumberNeedsACategoryAndAValidNumber() {
		ServicePhoneActivity phones = phoneBook();
		AppRun.tapTitleButton(phones, R.drawable.btn_plus_selector);
		ServicePhoneAddActivity add = AppRun.openNext(ServicePhoneAddActivity.class);
		View save = ((TitleBarView) add.findViewById(R.id.service_phone_add_title_bar)).getSaveButton();
		((EditText) add.findViewById(R.id.ser_phone_add_et)).setText("024-88886666");
		save.performClick();
		assertEquals("请选择分类信息", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.category_layout).performClick();
		ListView categories = (ListView) add.findViewById(R.id.category_listview);
		AppRun.waitUntil(() -> categories.getChildCount() == 3, "no categories");
		clickItem(categories, 2);
		for (String wrong : new String[] { "", "12-34" }) {
			((EditText) add.findViewById(R.id.ser_phone_add_et)).setText(wrong);
			save.performClick();
			assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		}
		AppRun.idle();
		assertTrue(!add.isFinishing());
		// The server still has its 9 numbers, the same 9 the two pages show.
		assertEquals(9, StubServer.list("tels").size());
	}

	@Test
	public void deletingAnotherOnesOrAnAlreadyDeletedNumberIsRefused() {
		ServicePhoneActivity phones = phoneBook();
		ListView list = (ListView) phones.findViewById(R.id.service_phone_list);
		clickItem(list, list.getPositionForView(row(list, "物业·24小时值班")));
		ServicePhoneDetailActivity others = AppRun.openNext(ServicePhoneDetailActivity.class);
		AppRun.tapTitleButton(others, R.drawable.del_button_selector);
		AppRun.waitUntil(() -> "用户ID不合法".equals(ShadowToast.getTextOfLatestToast()), "deleted another's number");
		assertTrue(!others.isFinishing());
		assertTrue(StubServer.find("tels", "Id", "1") != null);

		// The user's own number is on the second page, so the footer is tapped first.
		phones.findViewById(R.id.list_footview).performClick();
		AppRun.waitUntil(() -> rows(list) == 9, "no second page");
		clickItem(list, list.getPositionForView(row(list, "生活·张三添加")));
		ServicePhoneDetailActivity own = AppRun.openNext(ServicePhoneDetailActivity.class);
		// The same number is opened in two detail screens; the first deletes it, and the second
		// then gets the already-deleted toast.
		clickItem(list, list.getPositionForView(row(list, "生活·张三添加")));
		ServicePhoneDetailActivity again = AppRun.openNext(ServicePhoneDetailActivity.class);
		AppRun.tapTitleButton(own, R.drawable.del_button_selector);
		AppRun.waitUntil(own::isFinishing, "own number not deleted");
		AppRun.tapTitleButton(again, R.drawable.del_button_selector);
		AppRun.waitUntil(() -> "该电话已被删除".equals(ShadowToast.getTextOfLatestToast()), "deleted twice");
	}

	@Test
	public void aWrongNumberReportNeedsAValidNumberAndARepeatedOneNone() {
		ServicePhoneActivity phones = phoneBook();
		ListView list = (ListView) phones.findViewById(R.id.service_phone_list);
		row(list, "维修·公安备案").findViewById(R.id.error_recovery_layout).performClick();
		ServicePhoneErrorRecovery report = AppRun.openNext(ServicePhoneErrorRecovery.class);
		View save = ((TitleBarView) report.findViewById(R.id.ser_phone_error_recovery_title_bar)).getSaveButton();
		((EditText) report.findViewById(R.id.ser_phone_right_num)).setText("123");
		save.performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		AppRun.idle();
		// A refused report sends nothing to the server.
		assertEquals(0, StubServer.list("telCorrections").size());

		// The duplicate cause hides the number field, and the report for number 4 is stored with
		// cause 1.
		report.findViewById(R.id.ser_phone_error_repetition_layout).performClick();
		assertEquals(View.GONE, report.findViewById(R.id.ser_phone_right_num).getVisibility());
		save.performClick();
		AppRun.waitUntil(report::isFinishing, "report not sent");
		JsonObject reported = StubServer.list("telCorrections").get(0).getAsJsonObject();
		assertEquals("4", reported.get("Id").getAsString());
		assertEquals("1", reported.get("Cause").getAsString());
	}

	@Test
	public void aPostDeletedMeanwhileClosesItsDetail() {
		ServiceHelpMeActivity board = helpBoard();
		StubServer.list("helpPosts").remove(StubServer.find("helpPosts", "Aid", "12"));
		row((ListView) board.findViewById(R.id.help_list), "求推荐靠谱的家电维修师傅").findViewById(R.id.ReviewCount).performClick();
		ServiceHelpMeDetailActivity detail = AppRun.openNext(ServiceHelpMeDetailActivity.class);
		AppRun.waitUntil(detail::isFinishing, "detail left loading");
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		ServiceHelpMeActivity board = helpBoard();
		row((ListView) board.findViewById(R.id.help_list), "谁家有打气筒？自行车没气了，借用一下").findViewById(R.id.ReviewCount).performClick();
		ServiceHelpMeDetailActivity detail = AppRun.openNext(ServiceHelpMeDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.lv_contact);
		AppRun.waitUntil(() -> comments.getAdapter() != null, "no comments");
		detail.findViewById(R.id.ReviewCount).performClick();
		detail.findViewById(R.id.send_comment).performClick();
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "评论内容为空!"));
		AppRun.idle();
		assertEquals(4, StubServer.list("helpComments").size());
	}

	// ---------------- helpers ----------------

	/**
	 * The device's media store, as far as the camera and the album need it: the framework has it scan
	 * the file that the camera is to write (arg) and hands the camera the URI it answers, here the
	 * file's; its pictures are those in the card's DCIM folder.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The bundle carries the arg file's URI under EXTRA_STREAM, so the caller gets a file URI
		 * for the path it passed.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File picture : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()) {
				pictures.addRow(new Object[] { picture.getPath() });
			}
			return pictures;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads the whole body of a URL; used to compare files on the stub server with what was sent.
	 */
	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The share sheet, from the detail's "more" menu. */
	private static ServiceShareActivity shareSheet(Activity detail) {
		AppRun.tapTitleButton(detail, R.drawable.btn_more);
		// The More popup's item tagged 0 opens the share sheet.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewWithTag(0).performClick();
		return AppRun.openNext(ServiceShareActivity.class);
	}

	/** Whether the tag logged a message that starts so (what a stand-in got from the app). */
	private static boolean logged(String tag, String message) {
		// Prefix match, so a message that continues beyond the expected text still counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}

	/** zhangsan's main tabs, on the services tab once its list shows. */
	private static ServiceListActivity servicesTab() {
		// The services list is tab 2 and its local activity id is "2"; the wait needs more than
		// one child so that rows are drawn.
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getTabWidget().getChildAt(2).performClick();
		ServiceListActivity services = (ServiceListActivity) main.getLocalActivityManager().getActivity("2");
		ListView list = (ListView) services.findViewById(R.id.service_list);
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, "no service list");
		return services;
	}

	/** The row of the list that has a TextView with this text, scrolled into view. */
	private static View row(ListView list, String text) {
		View row = findRow(list, text);
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		return row;
	}

	/**
	 * Returns the first drawn child that has a view with the text, or null. Pass -1 searches the
	 * rows already on screen without scrolling; then each position is selected in turn and the
	 * looper idled so that it is drawn.
	 */
	private static View findRow(ListView list, String text) {
		for (int position = -1; position < list.getCount(); position++) {
			if (position >= 0) {
				list.setSelection(position);
			}
			AppRun.idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (hasText(list.getChildAt(i), text)) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
		return findText(view, text) != null;
	}

	/** Taps the item at the adapter position, as a user's tap on that item reaches the listener. */
	private static void clickItem(AdapterView<?> list, int position) {
		// Idling first lets pending layout draw the items; the view passed is the on-screen child
		// for that position, so the position should be visible.
		AppRun.idle();
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
	}

	/** The laundry, from the catalogue, once its page loads. */
	private static ServiceWashingActivity laundry() {
		ServiceListActivity services = servicesTab();
		row((ListView) services.findViewById(R.id.service_list), "洗衣").performClick();
		ServiceWashingActivity laundry = AppRun.openNext(ServiceWashingActivity.class);
		WebView ad = (WebView) laundry.findViewById(R.id.webView);
		// The page counts as loaded once its web view has been given the laundry page's address.
		AppRun.waitUntil(() -> "http://api.service.example:8080/web/wash.html".equals(shadowOf(ad).getLastLoadedUrl()), "no laundry");
		return laundry;
	}

	/** The laundry's order button's screen, once its items show. */
	private static ServiceWashingChooseActivity laundryChoice(ServiceWashingActivity laundry) {
		laundry.findViewById(R.id.theview).findViewById(R.id.ser_order).performClick();
		ServiceWashingChooseActivity choose = AppRun.openNext(ServiceWashingChooseActivity.class);
		ExpandableListView categories = (ExpandableListView) choose.findViewById(R.id.expandablelist);
		// The items are there once the expandable adapter is set.
		AppRun.waitUntil(() -> categories.getExpandableListAdapter() != null, "no laundry items");
		return choose;
	}

	/** The cleaning order form, from the catalogue, with the type at this position chosen (none for -1). */
	private static ServiceCleanOrderActivity cleaningForm(int type) {
		ServiceListActivity services = servicesTab();
		row((ListView) services.findViewById(R.id.service_list), "保洁").performClick();
		ServiceCleanActivity clean = AppRun.openNext(ServiceCleanActivity.class);
		TextView types = (TextView) clean.findViewById(R.id.ser_clean_types);
		// The cleaning screen has its types once their text is non-empty, and only then is the
		// order button tapped.
		AppRun.waitUntil(() -> types.getText().length() > 0, "no cleaning types");
		clean.findViewById(R.id.ser_order).performClick();
		ServiceCleanOrderActivity form = AppRun.openNext(ServiceCleanOrderActivity.class);
		if (type >= 0) {
			chooseCleaningType(form, type);
		}
		return form;
	}

	private static void chooseCleaningType(ServiceCleanOrderActivity form, int type) {
		form.findViewById(R.id.ser_clean_type).performClick();
		// The type dialog reuses the lv_sort list id, as the help filter dialog below does.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort), type);
	}

	/** zhangsan's phone book, from the home page's phone icon, once its first page shows. */
	private static ServicePhoneActivity phoneBook() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getLocalActivityManager().getActivity("0").findViewById(R.id.telephone_img).performClick();
		ServicePhoneActivity phones = AppRun.openNext(ServicePhoneActivity.class);
		ListView list = (ListView) phones.findViewById(R.id.service_phone_list);
		// More than two children means number rows are drawn, not just the list's extra views.
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 2, "no phone numbers");
		return phones;
	}

	/** zhangsan's help board, from the home page's help icon, once its first page shows. */
	private static ServiceHelpMeActivity helpBoard() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getLocalActivityManager().getActivity("0").findViewById(R.id.life_img).performClick();
		ServiceHelpMeActivity board = AppRun.openNext(ServiceHelpMeActivity.class);
		ListView list = (ListView) board.findViewById(R.id.help_list);
		// Waits for data rows, not only headers and footers, and for them to be drawn.
		AppRun.waitUntil(() -> list.getAdapter() != null && rows(list) > 0 && list.getChildCount() > 1, "no help posts");
		return board;
	}

	private static void chooseHelpFilter(ServiceHelpMeActivity board, int position) {
		board.findViewById(R.id.type_menu).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort), position);
	}

	/** The number of the list's data rows (without its header and footers). */
	private static int rows(ListView list) {
		// getAdapter on a ListView with headers or footers includes them in its count, so they are
		// subtracted; for example 9 items with one header and one footer give 7 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
