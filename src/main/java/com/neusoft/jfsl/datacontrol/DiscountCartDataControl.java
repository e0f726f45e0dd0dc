/*
 * Manages a discount shopping cart stored as DiscountCart rows linked to a User through the
 * parent-linked Session calls prepareLoad(user, …) and prepareSave(user, list, …). A cart row is
 * identified by targetId plus districtId, and its localCount holds the quantity. addCart,
 * addManyCart, delCart and delCarts change rows. canAddCart and isOverRestInCart compare the
 * stored count with the item's limit and residual, and getCartLists turns the current district's
 * rows into CartListItem objects. getUserCarts loads only the user's current district, while
 * getUserCarts2 loads the user's carts in every district; the methods that re-save the user's list
 * after adding or removing use getUserCarts2.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.DiscountCart;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.orm.Session;
import com.neusoft.jfsl.view.CartListItem;

import java.util.ArrayList;

public class DiscountCartDataControl 
{
	private Context mContext = null;

	public DiscountCartDataControl(Context context) {
		mContext = context;
	}
	/**
	 * 打折购物车添加多条
	 * @param user
	 * @param item
	 */
	public void addManyCart(User user, CartListItem item) {
		Session session = new Session(mContext);
		String selection = "targetId = ? AND districtId = ?";
		String[] selectionArgs = { item.getTargetId(),user.getDistrictId()  };
		DiscountCart discountcart = new DiscountCart();
		// The DiscountCart created on the line above is replaced by the load result, which is null
		// when the user's district has no row for this targetId.
		discountcart = (DiscountCart) session.prepareLoad(user, DiscountCart.class).setSelection(selection, selectionArgs).loadFirst();
		if (discountcart != null) 
		{						        
			// Sets the count to the item's count instead of adding to it; for example, stored 2
			// and item count 5 give 5. When no row exists, nothing is saved.
			discountcart.setLocalCount(item.getCount());			
			session.prepareSave(discountcart).save();

		} 
		session.destroy();
	}
	/**
	 * 打折购物车添加一条
	 * @param user
	 * @param item
	 */
	public void addCart(User user, CartListItem item) {
		Session session = new Session(mContext);
		String selection = "targetId = ? AND districtId = ?";
		String[] selectionArgs = { item.getTargetId(),user.getDistrictId()  };
		DiscountCart discountcart = new DiscountCart();
		discountcart = (DiscountCart) session.prepareLoad(user, DiscountCart.class).setSelection(selection, selectionArgs).loadFirst();
		if (discountcart != null) 
		{						        
			// An existing row goes up by one, e.g. from 3 to 4.
			discountcart.setLocalCount(discountcart.getLocalCount()+1);			
			session.prepareSave(discountcart).save();

		} else {
			
			// A new row copies the display fields from the item, starts at count 1 and takes the
			// user's district.
			DiscountCart cart = new DiscountCart();
			
			cart.setContent(item.getContent());
			cart.setPicLocal(item.getPicLocal());
			cart.setPicNet(item.getPicNet());
			cart.setPrice(item.getPrice());
			cart.setResidual(item.getResidual());
			cart.setTargetId(item.getTargetId());
			cart.setTitle(item.getTitle());
			cart.setLimitCount(item.getLimitCount());
			
			cart.setLocalCount(1);
			cart.setDistrictId(user.getDistrictId());
			session.prepareSave(cart).save();

			// The new cart is saved on its own first, then appended to all of the user's carts in
			// every district, and the whole list is saved against the user.
			ArrayList<DiscountCart> carts = getUserCarts2(user);			
			carts.add(cart);
			session.prepareSave(user, carts, DiscountCart.class).save();
		}
		session.destroy();
	}
	
	/**
	 * 验证是否可以添加购物车
	 * @return
	 */
	public boolean canAddCart(User user, CartListItem item) {
		boolean can = false;
		// A limit of zero or less counts as no limit, so adding is allowed without a lookup.
		if(item.getLimitCount() <= 0)
		{
			can = true;
		}
		else
		{
			Session session = new Session(mContext);
			String selection = "targetId = ? AND districtId = ?";
			String[] selectionArgs = { item.getTargetId(),user.getDistrictId()  };
			DiscountCart userCarts = new DiscountCart();
			userCarts = (DiscountCart) session.prepareLoad(user, DiscountCart.class).setSelection(selection, selectionArgs).loadFirst();
			// Allowed when no row exists yet or the stored count is below the limit; with limit 3,
			// a count of 2 gives true and a count of 3 gives false.
			if(userCarts == null || userCarts.getLocalCount() < item.getLimitCount() )
			{
				can = true;
			} 
			session.destroy();
		}
		return can;

	}
	/**
	 * 验证购物车中信息数量是否已经超过剩余数量
	 * @return
	 */
	public boolean isOverRestInCart(User user, CartListItem item) {
		// Returns true when residual is zero or less, or when the stored count has reached the
		// residual. It returns false when no row exists or the count is below the residual; with
		// residual 5, a count of 5 gives true and 4 gives false.
		boolean can = true;
		if(item.getResidual() <= 0)
		{
			can = true;
		}
		else
		{
			Session session = new Session(mContext);
			String selection = "targetId = ? AND districtId = ?";
			String[] selectionArgs = { item.getTargetId(),user.getDistrictId() };
			DiscountCart userCarts = new DiscountCart();
			userCarts = (DiscountCart) session.prepareLoad(user, DiscountCart.class).setSelection(selection, selectionArgs).loadFirst();
			if(userCarts == null || userCarts.getLocalCount() < item.getResidual() )
			{
				can = false;
			}
			session.destroy();
		}
		return can;

	}

	/**
	 * 打折购物车减少一条
	 * 
	 * @param user
	 */
	public void delCart(User user, String targetId) {

		Session session = new Session(mContext);
		// Searches the user's carts across every district. Only the first row whose targetId and
		// district both match is decremented, and that row is kept even when its count reaches 0.
		ArrayList<DiscountCart> carts = getUserCarts2(user);
		
		int cnt = carts.size();
		for (int i = 0; i < cnt; i++) {
			if (carts.get(i).getTargetId().equals(targetId)
					&& user.getDistrictId().equals(carts.get(i).getDistrictId())) {
				carts.get(i).setLocalCount(carts.get(i).getLocalCount() - 1);
				session.prepareSave(carts.get(i)).save();
				break;
			}
		}
		// Re-saves the full list against the user whether or not a match was found.
		session.prepareSave(user, carts, DiscountCart.class).save();
		session.destroy();
	}

	/**
	 * 打折购物车减少一种
	 * 
	 * @param user
	 */
	public void delCarts(User user, String targetId) {
		Session session = new Session(mContext);
		ArrayList<DiscountCart> carts = getUserCarts2(user);
		for (int i = 0; i < carts.size(); i++) 
		{
			String str = carts.get(i).getTargetId();
			if (str.equals(targetId) && user.getDistrictId().equals(carts.get(i).getDistrictId())) 
			{				
				// Stepping i back rechecks the element that shifted into slot i; for example,
				// after index 2 is removed, the old index 3 sits at 2 and is examined next.
				// Removal only affects this in-memory list, which is then saved against the user.
				carts.remove(i);
				i--;
			}
		}
		session.prepareSave(user, carts, DiscountCart.class).save();
		session.destroy();
	}

	public void delCartsByUser(User user) {
		Session session = new Session(mContext);
		// Only the current district's rows, loaded through getUserCarts, are passed to the
		// user-list save.
		ArrayList<DiscountCart> carts = getUserCarts(user);
		session.prepareSave(user, carts, DiscountCart.class).save();
		session.destroy();
	}

	/**
	 * 根据用户获取用户购物车
	 * 
	 * @param user
	 */
	private ArrayList<DiscountCart> getUserCarts(User user) {
		Session session = new Session(mContext);
		ArrayList<DiscountCart> userCarts = new ArrayList<DiscountCart>();
		// A null user yields an empty list.
		if (user != null) {
			userCarts = session.prepareLoad(user, DiscountCart.class).setSelection("districtId = ?", new String[]{user.getDistrictId()}).load();
		}
		session.destroy();
		return userCarts;
	}
	
	/**
	 * 根据用户获取用户购物车
	 * 
	 * @param user
	 */
	private ArrayList<DiscountCart> getUserCarts2(User user) {
		Session session = new Session(mContext);
		ArrayList<DiscountCart> userCarts = new ArrayList<DiscountCart>();
		if (user != null) {
			// No district condition here, so carts from every district the user has are returned.
			userCarts = session.prepareLoad(user, DiscountCart.class).load();
		}
		session.destroy();
		return userCarts;
	}
	
	/**
	 * 统计此districtId下，打折购物车商品总数
	 * @return
	 */
	public int getUserCartsCount(User user){
		int res=0;
		Session session = new Session(mContext);
		// Any exception during the load or the summing is swallowed, and the total reached so far
		// is returned (0 if the load failed). A null user also ends up in the catch because
		// getDistrictId() is called inside the try.
		try {
			ArrayList<DiscountCart> userCarts = session.prepareLoad(user, DiscountCart.class).setSelection("districtId = ?", new String[]{user.getDistrictId()}).load();					
			if(userCarts!=null){
				// Adds up the quantities of all rows, e.g. counts 2 and 3 give 5.
				for(int i=0;i<userCarts.size();i++){
					res+=userCarts.get(i).getLocalCount();
				}
			}
			userCarts.clear();
		} catch (Exception e) {
		}
		session.destroy();
		return res;
	}

	/**
	 * 获得购物车列表
	 * 
	 */
	public ArrayList<CartListItem> getCartLists(User user) {
		ArrayList<CartListItem> list = new ArrayList<CartListItem>();
		ArrayList<DiscountCart> carts = getUserCarts(user);
		int cnt = carts.size();
		for (int i = 0; i < cnt; i++) 
		{
			DiscountCart item = carts.get(i);
			// Each current-district row becomes a CartListItem; localCount becomes the item's
			// count and the row id becomes the item id.
			CartListItem message = new CartListItem();
			message.setContent(item.getContent());
			message.setId(item.getId());
			message.setPicLocal(item.getPicLocal());
			message.setPicNet(item.getPicNet());
			message.setPrice(item.getPrice());
			message.setResidual(item.getResidual());
			message.setTargetId(item.getTargetId());
			message.setTitle(item.getTitle());
			message.setLimitCount(item.getLimitCount());
			message.setCount(item.getLocalCount());
			message.setDistrictId(item.getDistrictId());

			list.add(message);
		}
		return list;
	}
	
	
}
