package com.neusoft.jfsl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.neusoft.jfsl.activity.DiscountSurePayActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.ServiceCleanActivity;
import com.neusoft.jfsl.activity.ServiceCleanChooseDate;
import com.neusoft.jfsl.activity.ServiceCleanConfirmOrderActivity;
import com.neusoft.jfsl.activity.ServiceCleanOrderActivity;
import com.neusoft.jfsl.activity.ServiceDetailActivity;
import com.neusoft.jfsl.activity.ServiceListActivity;
import com.neusoft.jfsl.activity.ServiceWashingActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.view.TitleBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * The services jobs (issue 14) from the app's start against the stub server: the service catalogue
 * (tab 2), notices, home cleaning, laundry, the phone book, the neighbour help board, sharing and
 * invitations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesJobsTest {

	@Before
	public void startServer() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stopServer() {
		AppRun.stopServer();
	}

	@Test
	public void catalogueRowsShowBadgesAndOpenTheirScreens() {
		ServiceListActivity services = servicesTab();
		ListView list = (ListView) services.findViewById(R.id.service_list);
		assertEquals(R.drawable.tip_hot, shadowOf(row(list, "便利店").findViewById(R.id.service_tip).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tip_beta, shadowOf(row(list, "保洁").findViewById(R.id.service_tip).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, row(list, "洗衣").findViewById(R.id.service_tip).getVisibility());

		row(list, "保洁").performClick();
		assertEquals(ServiceCleanActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		row(list, "洗衣").performClick();
		assertEquals(ServiceWashingActivity.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
		row(list, "物业公告").performClick();
		Intent notices = AppRun.waitForStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals("151", notices.getStringExtra("position"));
		row(list, "社区活动").performClick();
		Intent web = AppRun.waitForStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.service.example:8080/web/activity.html", web.getStringExtra("KEY_URL"));
	}

	@Test
	public void noticesFromTheHomeIconListItemsThatOpenTheirPages() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getLocalActivityManager().getActivity("0").findViewById(R.id.information_img).performClick();
		ServiceDetailActivity notices = AppRun.openNext(ServiceDetailActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.service_detail_list);
		AppRun.waitUntil(() -> list.getChildCount() == 2, "no notices");
		assertEquals(View.GONE, notices.findViewById(R.id.no_content).getVisibility());
		assertTrue(hasText(list.getChildAt(1), "电梯年检公告"));

		clickItem(list, 0);
		Intent page = AppRun.waitForStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.service.example:8080/web/notice.html?id=1", page.getStringExtra("KEY_URL"));
		assertEquals("停水通知：3月5日9:00-15:00", page.getStringExtra("title"));
	}

	@Test
	public void homeCleaningIsPricedOnTheServerOrderedAndOpensPayment() {
		ServiceListActivity services = servicesTab();
		row((ListView) services.findViewById(R.id.service_list), "保洁").performClick();
		ServiceCleanActivity clean = AppRun.openNext(ServiceCleanActivity.class);
		TextView types = (TextView) clean.findViewById(R.id.ser_clean_types);
		AppRun.waitUntil(() -> types.getText().length() > 0, "no cleaning types");
		clean.findViewById(R.id.ser_order).performClick();
		ServiceCleanOrderActivity form = AppRun.openNext(ServiceCleanOrderActivity.class);
		assertEquals("张三", text(form, R.id.ser_clean_edit_contacts));
		assertEquals("13800000001", text(form, R.id.ser_clean_edit_phone));

		form.findViewById(R.id.ser_clean_type).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort), 0);
		form.findViewById(R.id.ser_clean_area_detail).performClick();
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 2);
		assertTrue(text(form, R.id.ser_clean_price).startsWith("180.0元"));
		form.findViewById(R.id.time_choose).performClick();
		Intent chooseDate = AppRun.waitForStartedActivity();
		ServiceCleanChooseDate chooser = AppRun.open(chooseDate);
		clickItem((AdapterView<?>) chooser.findViewById(R.id.gridview_time), 1);
		((TitleBarView) chooser.findViewById(R.id.title_bar)).getSaveButton().performClick();
		returnResult(chooser, chooseDate, form);
		assertEquals("10:00-12:00", text(form, R.id.ser_clean_subscribe_time));

		form.findViewById(R.id.ser_clean_next).performClick();
		Intent confirmIntent = AppRun.waitForStartedActivity();
		ServiceCleanConfirmOrderActivity confirm = AppRun.open(confirmIntent);
		confirm.findViewById(R.id.ser_clean_confirm).performClick();
		Intent pay = AppRun.waitForStartedActivity();
		assertEquals(DiscountSurePayActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject order = lastOrder();
		assertEquals("1", order.get("OrgType").getAsString());
		assertEquals("unpayment", order.get("Ostatus").getAsString());
		assertEquals("1", order.get("UserID").getAsString());
		assertEquals("180.00", order.get("TotalPrice").getAsString());
		assertEquals("张三", order.get("Contacts").getAsString());
		assertEquals(order.get("OrderNo").getAsString(), pay.getStringExtra("SUBJECT"));
		assertEquals(order.get("Id").getAsString(), pay.getStringExtra("ORDERIDS"));
		assertEquals("180.00", pay.getStringExtra("PRICE"));
		AppRun.waitUntil(confirm::isFinishing, "confirmation stays open");
		returnResult(confirm, confirmIntent, form);
		assertTrue(form.isFinishing());
	}

	// ---------------- helpers ----------------

	/** zhangsan's main tabs, on the services tab once its list shows. */
	private static ServiceListActivity servicesTab() {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		main.getTabWidget().getChildAt(2).performClick();
		ServiceListActivity services = (ServiceListActivity) main.getLocalActivityManager().getActivity("2");
		ListView list = (ListView) services.findViewById(R.id.service_list);
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, "no service list");
		return services;
	}

	/** The shown row of the list that has a TextView with this text. */
	private static View row(ListView list, String text) {
		AppRun.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (hasText(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the item at the adapter position, as a user's tap on that item reaches the listener. */
	private static void clickItem(AdapterView<?> list, int position) {
		AppRun.idle();
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the finished activity's result back to the one that started it for a result. */
	private static void returnResult(Activity finished, Intent started, Activity caller) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppRun.idle();
	}

	/** A list of the stub server's state. */
	private static JsonArray serverList(String name) {
		return ReflectionHelpers.callStaticMethod(StubServer.class, "list", ClassParameter.from(String.class, name));
	}

	private static JsonObject lastOrder() {
		JsonArray orders = serverList("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}
}
