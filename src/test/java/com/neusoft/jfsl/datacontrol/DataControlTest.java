/*
 * Calls the data controls the way the screens do, against the provider that the manifest declares,
 * in a new Robolectric application for each test. The login helper inserts a user with login flag
 * 1, and getCurrentUser then returns that user. The tests cover user update, merging repeated cart
 * items, parent categories with their own children only, chat rows filtered by owner and group,
 * and the cart's per-item limit.
 */
package com.neusoft.jfsl.datacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.SlideChildCategory;
import com.neusoft.jfsl.data.SlideParentCategory;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.view.CartListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data controls over the manifest's OrmProvider, called the way the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataControlTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Login flag 1 is what getCurrentUser picks up; district id "d1" is read back later to show
	 * the whole row round-trips.
	 */
	private User login(int userId, String token) {
		User user = new User();
		user.setUserId(userId);
		user.setToken(token);
		user.setDistrictId("d1");
		user.setLoginFlag(1);
		new UserDataControl(context).insertUser(user);
		return user;
	}

	@Test
	public void savedUserIsCurrentUserAndUpdateChangesIt() {
		UserDataControl udc = new UserDataControl(context);
		// With no user inserted yet there is no current user, only null.
		assertNull(udc.getCurrentUser());
		login(7, "token-1");

		User current = udc.getCurrentUser();
		assertEquals(7, current.getUserId());
		assertEquals("token-1", current.getToken());
		assertEquals("d1", current.getDistrictId());

		// The update finds the row by user id 7, so both lookups below see the new token.
		current.setToken("token-2");
		udc.updateUser(current);
		assertEquals("token-2", udc.getCurrentUser().getToken());
		assertEquals("token-2", udc.getUser(7).getToken());
	}

	@Test
	public void cartIsSavedAndLoadedWithTheUser() {
		User user = login(7, "token-1");
		DiscountCartDataControl carts = new DiscountCartDataControl(context);
		CartListItem item = new CartListItem();
		item.setTargetId("g1");
		item.setTitle("苹果");
		item.setPrice("3.5");

		// Adding the same target id twice gives one row with count 2, not two rows;
		// getUserCartsCount sums the counts, so it is 2 as well.
		carts.addCart(user, item);
		carts.addCart(user, item);

		ArrayList<CartListItem> list = carts.getCartLists(user);
		assertEquals(1, list.size());
		assertEquals("苹果", list.get(0).getTitle());
		assertEquals(2, list.get(0).getCount());
		assertEquals(2, carts.getUserCartsCount(user));
	}

	@Test
	public void parentCategoryIsLoadedWithItsChildren() {
		SlideCategoryDataControl control = new SlideCategoryDataControl(context);
		SlideParentCategory parent = new SlideParentCategory();
		parent.setName("水果");
		ArrayList<SlideChildCategory> children = new ArrayList<SlideChildCategory>();
		for (String name : new String[] { "苹果", "香蕉" }) {
			SlideChildCategory child = new SlideChildCategory();
			child.setName(name);
			children.add(child);
		}
		parent.setChildrenCategory(children);
		// One call saves the parent together with its children, and loading returns the children
		// in the order they were added.
		control.setSlideParentCategoriesData(parent);

		ArrayList<SlideParentCategory> loaded = control.getSlideParentCategories();
		assertEquals(1, loaded.size());
		assertEquals("水果", loaded.get(0).getName());
		assertEquals(2, loaded.get(0).getChildrenCategory().size());
		assertEquals("香蕉", loaded.get(0).getChildrenCategory().get(1).getName());

		// another parent's children are not this parent's
		SlideParentCategory other = new SlideParentCategory();
		other.setName("蔬菜");
		SlideChildCategory carrot = new SlideChildCategory();
		carrot.setName("胡萝卜");
		other.setChildrenCategory(new ArrayList<SlideChildCategory>(Collections.singletonList(carrot)));
		control.setSlideParentCategoriesData(other);
		assertEquals(2, new DiscountDataControl(context).getChildCategories(loaded.get(0)).size());
	}

	@Test
	public void groupChatListsOnlyItsOwnersRowsOfThatGroup() {
		User user = login(7, "token-1");
		// Changed after the insert, then set as the application's current user before the chat
		// control is created and used.
		user.setDistrictId("101");
		JfslApplication.getInstance().setCurrentUser(user);
		ChatMessageDataControl chats = new ChatMessageDataControl(context);
		// Two group rows (type 2) to the same target "101", one owned by user 7 and one by user 8.
		for (int owner : new int[] { 7, 8 }) {
			ChatMessageEntity row = new ChatMessageEntity();
			row.setType(2);
			row.setOwner(owner);
			row.setTarget("101");
			row.setContent("row of " + owner);
			chats.saveMessage(row);
		}
		// Only owner 7's row comes back, and none at all for group "102".
		List<ChatMessageEntity> shown = chats.getGroupMessage(7, "101", 10);
		assertEquals(1, shown.size());
		assertEquals("row of 7", shown.get(0).getContent());
		assertTrue(chats.getGroupMessage(7, "102", 10).isEmpty());
	}

	@Test
	public void cartRefusesMoreThanTheLimit() {
		User user = login(7, "token-1");
		DiscountCartDataControl carts = new DiscountCartDataControl(context);
		CartListItem item = new CartListItem();
		item.setTargetId("g2");
		// A limit of 1: adding is allowed while the cart holds none of this item and refused once
		// it holds one.
		item.setLimitCount(1);

		assertTrue(carts.canAddCart(user, item));
		carts.addCart(user, item);
		assertFalse(carts.canAddCart(user, item));
	}
}
