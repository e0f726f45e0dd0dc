/*
 * Wraps Session calls for several locally stored types: User rows looked up by name, slide parent
 * and child category rows, and discounted goods (DiscountGoodsMsg) records. Each method opens a
 * Session, performs one load, save or delete sequence and destroys the Session; the only state
 * kept is the Context. insertCategory and getChildCategories(parent) pair a parent with its
 * children through the parent-linked prepareSave and prepareLoad forms. saveImageLocalPath looks a
 * goods record up by its network picture path and stores the local path on it.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.DiscountGoodsMsg;
import com.neusoft.jfsl.data.SlideChildCategory;
import com.neusoft.jfsl.data.SlideParentCategory;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

public class DiscountDataControl {
	private Context mContext = null;

	/**
	 * constructor
	 * @param context
	 */
	public DiscountDataControl(Context context) {
		mContext = context;
	}
	
	public void insertUser(String name){
		Session session = new Session(mContext);
		// Only the name is set, and no check is made for an existing user with the same name.
		User user = new User();
		user.setName(name);
		session.prepareSave(user).save();
		session.destroy();
	}
	
	/**
	 * 
	 * @param Name
	 * @return
	 */
	public User getUser(String Name) {
		Session session = new Session(mContext);
		String selection = "name =? ";
		// String.valueOf turns a null name into the text "null", which is then bound as the search
		// value.
		String[] selectionArgs = { String.valueOf(Name) };
		// When several users share a name, only the first matching row is returned.
		User user = (User) session.prepareLoad(User.class)
				.setSelection(selection, selectionArgs).loadFirst();
		session.destroy();
		return user;
	}

	/**
	 * 父列表
	 * 
	 * @param name
	 */
	public void inserParentCategory(String name) {
		Session session = new Session(mContext);
		// A new category row is saved on each call, carrying just the name; repeated names produce
		// repeated rows.
		SlideParentCategory category = new SlideParentCategory();
		category.setName(name);
		session.prepareSave(category).save();
		session.destroy();
	}
	
	/**
	 * 子列表
	 * 
	 * @param name
	 */
	public void inserChildCategory(String name) {
		Session session = new Session(mContext);
		SlideChildCategory category = new SlideChildCategory();
		category.setName(name);
		session.prepareSave(category).save();
		session.destroy();
	}

	/**
	 * 父列表
	 * 
	 * @param Name
	 * @return
	 */
	public SlideParentCategory getParentCategory(String Name) {
		Session session = new Session(mContext);
		String selection = "name =? ";
		String[] selectionArgs = { String.valueOf(Name) };
		SlideParentCategory category = (SlideParentCategory) session.prepareLoad(SlideParentCategory.class)
				.setSelection(selection, selectionArgs).loadFirst();
		session.destroy();
		return category;
	}

	/**
	 * 读取子列表
	 * @return ArrayList<SlideChildCategory>
	 */
	public ArrayList<SlideChildCategory> getChildCategories() {
		Session session = new Session(mContext);
		// Loads every child category regardless of parent, unlike the overload that takes a
		// parent.
		ArrayList<SlideChildCategory> categories = session.prepareLoad(SlideChildCategory.class).load();
		session.destroy();
		return categories;
	}

	/**
	 * 插入列表
	 * 
	 * @param parentCategory
	 *            ,childCategory
	 */
	public void insertCategory(SlideParentCategory parentCategory,
			ArrayList<SlideChildCategory> childCategory) {
		Session session = new Session(mContext);
		session.prepareSave(parentCategory, childCategory, SlideChildCategory.class).save();
		session.destroy();
	}

	/**
	 * 子列表
	 * 
	 * @param parentCategory
	 * @return
	 */
	public ArrayList<SlideChildCategory> getChildCategories(SlideParentCategory parentCategory) {
		Session session = new Session(mContext);
		// Returns only the children linked to the given parent.
		ArrayList<SlideChildCategory> categories = session.prepareLoad(parentCategory, SlideChildCategory.class).load();
		session.destroy();
		return categories;
	}

	public void clearGoodsData() {
		Session session = new Session(mContext);
		// Removes every stored discount goods record.
		session.prepareDelete(DiscountGoodsMsg.class).delete();
		session.destroy();
	}

	/**
	 * 打折商品的保存
	 * @param data ArrayList<DiscountGoodsMsg>
	 */
	public void setGoodsData(ArrayList<DiscountGoodsMsg> data) {
		Session session = new Session(mContext);
		// Null entries are skipped; each remaining item is saved separately.
		for (int i = 0; i < data.size(); i++) {
			DiscountGoodsMsg item = data.get(i);
			if (item != null) {
				session.prepareSave(item).save();
			}
		}
		session.destroy();	
	}

	/**
	 * 获得打折商品信息
	 * @return ArrayList<DiscountGoodsMsg>
	 */
	public ArrayList<DiscountGoodsMsg> getGoodsData() {
		Session session = new Session(mContext);
		// Loads the whole discount goods table.
		ArrayList<DiscountGoodsMsg> data = session.prepareLoad(DiscountGoodsMsg.class).load();
		session.destroy();
		return data;
	}

	/**
	 * 更新打折商品信息
	 * @param msg DiscountGoodsMsg
	 */
	public void updateDiscountGoodsMsg(DiscountGoodsMsg msg) {
		Session session = new Session(mContext);
		session.prepareSave(msg).save();
		session.destroy();
	}

	/**
	 * 保存图片本地路径
	 * @param pathNet string
	 * @param pathLocal string
	 */
	public void saveImageLocalPath(String pathNet, String pathLocal) {
		Session session = new Session(mContext);
		String selection = "picPathNet =? ";
		String[] selectionArgs = { String.valueOf(pathNet) };
		DiscountGoodsMsg discountGoodsMsg = (DiscountGoodsMsg) session.prepareLoad(DiscountGoodsMsg.class)
				.setSelection(selection, selectionArgs).loadFirst();
		// Only the first record with the matching network path is updated; when none matches,
		// nothing is saved.
		if(discountGoodsMsg != null){
			discountGoodsMsg.setPicPathLoc(pathLocal);
			session.prepareSave(discountGoodsMsg).save();
		}
		session.destroy();
	}
}
