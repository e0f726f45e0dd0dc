/*
 * Persists and reads two parallel category trees, slide and collected-slide, each a parent type
 * holding a list of child types. Readers load all parents, then attach each parent's children
 * through a parent-scoped load. Writers save the parent, then each child, then the
 * parent-to-children link. Clearers run per-parent deletes, then class-wide deletes of children
 * and then parents. Every method opens a Session and destroys it before returning.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.CollSlideChildCategory;
import com.neusoft.jfsl.data.CollSlideParentCategory;
import com.neusoft.jfsl.data.SlideChildCategory;
import com.neusoft.jfsl.data.SlideParentCategory;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

public class SlideCategoryDataControl {

	private Context mContext;

	public SlideCategoryDataControl(Context context) {
		mContext = context;
	}

	/**
	 * Each parent's children come from getSliderChildCategory, which opens its own Session, so
	 * reading n parents uses n+1 sessions; for example, 3 parents cause 3 extra child loads.
	 */
	public ArrayList<SlideParentCategory> getSlideParentCategories() {
		Session session = new Session(mContext);

		ArrayList<SlideParentCategory> slideParentCategories = session.prepareLoad(SlideParentCategory.class).load();

		if(slideParentCategories!=null){
			for (int i = 0; i < slideParentCategories.size(); i++) {
				ArrayList<SlideChildCategory> slideChildCategories = getSliderChildCategory(slideParentCategories.get(i));
				slideParentCategories.get(i).setChildrenCategory(slideChildCategories);
			}
		}


		session.destroy();

		return slideParentCategories;
	}

	public ArrayList<SlideChildCategory> getSliderChildCategory(SlideParentCategory slideParentCategory) {
		Session session = new Session(mContext);

		// The two-argument prepareLoad scopes the SlideChildCategory load to the given parent.
		ArrayList<SlideChildCategory> slideChildCategories = session.prepareLoad(slideParentCategory, SlideChildCategory.class).load();

		session.destroy();

		return slideChildCategories;
	}

	public void setSlideParentCategoriesData(SlideParentCategory slideParentCategory) {
		Session session = new Session(mContext);
		
		// The parent is saved before its children and before the link save, which takes the
		// parent, its child list and the child type.
		session.prepareSave(slideParentCategory).save();
		
		ArrayList<SlideChildCategory> slideChildCategories = slideParentCategory.getChildrenCategory();
		if(slideChildCategories!=null){
			for (int j=0; j< slideChildCategories.size();j++){
				SlideChildCategory slideChildCategory = slideChildCategories.get(j);
				session.prepareSave(slideChildCategory).save();
			}
			
			// Runs only when a child list exists; a parent whose list is null is saved alone.
			session.prepareSave(slideParentCategory,slideParentCategory.getChildrenCategory(), SlideChildCategory.class).save();
		}

		session.destroy();
	}

	public void clearSlideData() {
		Session session = new Session(mContext);
		// Parents come from getSlideParentCategories, which also loads their children. The
		// two-argument delete per parent mirrors the link save, and the class-level deletes that
		// follow run children before parents.
		ArrayList<SlideParentCategory> slideParentCategories = getSlideParentCategories();
		for(int i=0 ;i <slideParentCategories.size();i++){
			session.prepareDelete(slideParentCategories.get(i), SlideChildCategory.class).delete();
		}
		session.prepareDelete(SlideChildCategory.class).delete();
		session.prepareDelete(SlideParentCategory.class).delete();
		session.destroy();
	}
	
	/**
	 * Returns the parent's name when a parent has this targetId, otherwise a child's name, and the
	 * empty string when neither matches. A parent match means children are never queried.
	 */
	public String getItemName(String targetId){
		String name = "";
		Session session = new Session(mContext);
		String whereClause = "targetId = ?";
		String[] whereArgs = { targetId };
		SlideParentCategory parent = (SlideParentCategory) session.prepareLoad(SlideParentCategory.class).setSelection(whereClause, whereArgs).loadFirst();
		
		if(parent == null){
			
			whereClause = "targetId = ?";
			whereArgs = new String[]{targetId};
			SlideChildCategory child = (SlideChildCategory) session.prepareLoad(SlideChildCategory.class).setSelection(whereClause, whereArgs).loadFirst();
			
			if(child != null){
				name = child.getName();
			}
		}else{
			name = parent.getName();
		}
		
		session.destroy();

		return name;
	}
	/**
	 * Returns true when the child list loaded for the parent with this name is null or empty;
	 * otherwise result keeps its initial false.
	 */
	public boolean isChildCategoriesNull(String name) {
		boolean result = false;
		Session session = new Session(mContext);

		String whereClause = "name =? ";
		String[] whereArgs = { String.valueOf(name) };
		SlideParentCategory slideParentCategory = session
				.prepareLoad(SlideParentCategory.class)
				.setSelection(whereClause, whereArgs).loadFirst();

		ArrayList<SlideChildCategory> slideChildCategories = session.prepareLoad(
				slideParentCategory, SlideChildCategory.class).load();
		if (slideChildCategories == null || slideChildCategories.size() == 0) {
			result = true;
		}

		session.destroy();
		return result;
	}

	/**
	 * Same flow as getSlideParentCategories for the collected-slide types, with one extra Session
	 * per parent.
	 */
	public ArrayList<CollSlideParentCategory> getCollSlideParentCategories() {
		Session session = new Session(mContext);

		ArrayList<CollSlideParentCategory> slideParentCategories = session.prepareLoad(CollSlideParentCategory.class).load();

		if(slideParentCategories!=null){
			for (int i = 0; i < slideParentCategories.size(); i++) {
				ArrayList<CollSlideChildCategory> slideChildCategories = getCollSliderChildCategory(slideParentCategories.get(i));
				slideParentCategories.get(i).setChildrenCategory(slideChildCategories);
			}
		}


		session.destroy();

		return slideParentCategories;
	}

	public ArrayList<CollSlideChildCategory> getCollSliderChildCategory(CollSlideParentCategory slideParentCategory) {
		Session session = new Session(mContext);

		ArrayList<CollSlideChildCategory> slideChildCategories = session.prepareLoad(slideParentCategory, CollSlideChildCategory.class).load();

		session.destroy();

		return slideChildCategories;
	}

	/**
	 * Same order as setSlideParentCategoriesData: parent, then each child, then the
	 * parent-to-children link, here for the collected-slide types.
	 */
	public void setCollSlideParentCategoriesData(CollSlideParentCategory slideParentCategory) {
		Session session = new Session(mContext);

		session.prepareSave(slideParentCategory).save();

		ArrayList<CollSlideChildCategory> slideChildCategories = slideParentCategory.getChildrenCategory();
		for (int j=0; j< slideChildCategories.size();j++){
			CollSlideChildCategory slideChildCategory = slideChildCategories.get(j);
			session.prepareSave(slideChildCategory).save();
		}

		session.prepareSave(slideParentCategory,slideParentCategory.getChildrenCategory(), CollSlideChildCategory.class).save();

		session.destroy();
	}

	/**
	 * Mirrors clearSlideData for the collected-slide types.
	 */
	public void clearCollSlideData() {
		Session session = new Session(mContext);
		ArrayList<CollSlideParentCategory> slideParentCategories = getCollSlideParentCategories();
		for(int i=0 ;i <slideParentCategories.size();i++){
			session.prepareDelete(slideParentCategories.get(i), CollSlideChildCategory.class).delete();
		}
		session.prepareDelete(CollSlideChildCategory.class).delete();
		session.prepareDelete(CollSlideParentCategory.class).delete();
		session.destroy();
	}

	/**
	 * Returns false when no parent has the name, and true only when a parent exists and its child
	 * list is null or empty; for example, a parent with two children gives false.
	 */
	public boolean isCollChildCategoriesNull(String name) {
		boolean result = false;
		Session session = new Session(mContext);

		String whereClause = "name =? ";
		String[] whereArgs = { String.valueOf(name) };
		CollSlideParentCategory slideParentCategory = session.prepareLoad(CollSlideParentCategory.class).setSelection(whereClause, whereArgs).loadFirst();
		if(slideParentCategory!=null){
			ArrayList<CollSlideChildCategory> slideChildCategories = session.prepareLoad(slideParentCategory, CollSlideChildCategory.class).load();
			if (slideChildCategories == null || slideChildCategories.size() == 0) {
				result = true;
			}
		}


		session.destroy();
		return result;
	}
}
