package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.jobs.AccountJobsTest.text;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.clickOpens;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.findText;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.home;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.row;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.waitFor;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.waitForRows;
import static com.neusoft.jfsl.jobs.DiscountJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.CollSearchGoodsActivity;
import com.neusoft.jfsl.activity.CollShoppingMainActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.HomePageActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Group buying, favourites, my group buys, my orders, evaluation and vouchers, from the app's start
 * against the stub server (stubs/server/stubserver/CollApi.java, OrderApi.java).
 */
@RunWith(RobolectricTestRunner.class)
public class CollJobsTest {

	@Before
	public void startServer() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stopServer() {
		AppRun.stopServer();
	}

	/** The titles of the group-buy rows that a list shows. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(R.id.commodity_name)).getText().toString());
		}
		return titles;
	}

	/** Taps a row of the list: the intent that the app starts. */
	private static Intent tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		return AppRun.waitForStartedActivity();
	}

	/** zhangsan opens the first group buy of the home page's group-buy block (有机蔬菜礼盒). */
	private static CollectiveShopDetailActivity openGroupBuyFromHome() {
		HomePageActivity home = home(AppRun.loginAndOpenMainTabs());
		return openDetail(clickOpens(home.findViewById(R.id.coll_img1), CollectiveShopDetailActivity.class,
				"targetId", "501", "TYPE", "CODE"));
	}

	/** Opens a group-buy detail and waits until it is shown. */
	private static CollectiveShopDetailActivity openDetail(Intent intent) {
		CollectiveShopDetailActivity detail = AppRun.open(intent);
		waitFor(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter() != null, "group buy not shown");
		return detail;
	}

	/** The tab's list of the group buys' screen, once it shows count rows. */
	private static ListView tab(CollShoppingMainActivity main, int tab, int count) {
		main.getTabWidget().getChildAt(tab).performClick();
		ListView list = (ListView) main.getLocalActivityManager().getActivity(String.valueOf(tab)).findViewById(R.id.coll_listview);
		waitForRows(list, count);
		return list;
	}

	/** The detail's page (price, counts, title, comments), as its list draws it. */
	private static View page(CollectiveShopDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.list);
		return row(list, list.getHeaderViewsCount());
	}

	private static String label(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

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
		detail.onClickBackButton();
		CollShoppingMainActivity main = AppRun.openNext(CollShoppingMainActivity.class);
		Intent byId = tapRow(tab(main, 2, 3), 1);
		assertEquals(null, byId.getStringExtra("TYPE"));
		CollectiveShopDetailActivity prepare = openDetail(byId);
		assertEquals("2人已关注", label(page(prepare), R.id.buy));
		assertEquals("暂无评价", label(page(prepare), R.id.comment_title));
		assertEquals("取消关注", text(prepare, R.id.btn_join));
	}

	@Test
	public void groupBuyListsByStateAndSearchByKey() {
		CollectiveShopDetailActivity detail = openGroupBuyFromHome();
		detail.onClickBackButton();
		CollShoppingMainActivity main = AppRun.openNext(CollShoppingMainActivity.class);
		assertEquals(9, titles(tab(main, 0, 9)).size());
		assertEquals(Arrays.asList("有机蔬菜礼盒", "进口车厘子2kg", "家政保洁套餐", "桶装水10桶"), titles(tab(main, 1, 4)));
		ListView prepare = tab(main, 2, 3);
		assertEquals(Arrays.asList("社区年货大礼包", "五常大米10kg", "羊毛被团购"), titles(prepare));
		assertNotNull(findText(row(prepare, 1), "2"));
		ListView ended = tab(main, 3, 2);
		assertEquals("中秋月饼礼盒", titles(ended).get(1));
		assertEquals("511", tapRow(ended, 2).getStringExtra("targetId"));

		// nothing opens the search: it is started as its code reads it, with no extras
		CollSearchGoodsActivity search = AppRun.open(new Intent(AppRun.app(), CollSearchGoodsActivity.class));
		((EditText) search.findViewById(R.id.searchContext)).setText("礼盒");
		search.findViewById(R.id.search_button).performClick();
		ListView found = (ListView) search.findViewById(R.id.coll_listview);
		waitForRows(found, 3);
		assertEquals(Arrays.asList("有机蔬菜礼盒", "端午粽子礼盒", "中秋月饼礼盒"), titles(found));
		assertEquals(View.GONE, search.findViewById(R.id.rl_title2).getVisibility());
	}
}
