/*
 * Stores and queries chat search history per user through the ORM Session, with one Session opened
 * and destroyed per call. The constructor captures the current user's id from JfslApplication, and
 * the getters filter on that captured id. An instance built before the current user changes
 * therefore keeps reading the earlier user's rows. delHistorySearch, by contrast, reads the
 * current user again on each call.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatSearchEntity;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchDataControl {
	private Context mContext = null;
	private JfslApplication app;
	/**
	 * Fixed at construction; getAllSearch, getTargetSearch, getSearchEntity and getLastSearchItem
	 * all filter on it.
	 */
	private int userid;

	public ChatSearchDataControl(Context context) {
		this.mContext = context;
		this.app = JfslApplication.getInstance();
		this.userid = app.getCurrentUser().getUserId();
	}

	public void saveSearch(ChatSearchEntity csd) {
		Session session = new Session(mContext);
		session.prepareSave(csd).save();
		session.destroy();
	}

	/**
	 * Loads every row for the current user, then deletes each one through the same Session before
	 * destroying it.
	 */
	public void delHistorySearch() {
		Session session = new Session(mContext);
		JfslApplication application = JfslApplication.getInstance();
		ArrayList<ChatSearchEntity> allSearch = session.prepareLoad(ChatSearchEntity.class)
				.setSelection("userID = ?", new String[] { String.valueOf(application.getCurrentUser().getUserId()) }).load();
		if (allSearch != null) {
			for (int i = 0; i < allSearch.size(); i++) {
				session.prepareDelete(allSearch.get(i)).delete();
			}
		}
		session.destroy();
	}

	public List<ChatSearchEntity> getAllSearch() {
		Session session = new Session(mContext);
		ArrayList<ChatSearchEntity> allSearch = session.prepareLoad(ChatSearchEntity.class)
				.setSelection("userID = ?", new String[] { String.valueOf(this.userid) }).load();
		session.destroy();
		return allSearch;
	}

	public List<ChatSearchEntity> getTargetSearch(String content) {
		Session session = new Session(mContext);
		ArrayList<ChatSearchEntity> allSearch = session.prepareLoad(ChatSearchEntity.class)
				.setSelection("userID = ? AND target=?", new String[] { String.valueOf(this.userid), content }).load();
		session.destroy();
		return allSearch;
	}

	/**
	 * Exact match on both searchText and the captured user id.
	 */
	public ChatSearchEntity getSearchEntity(String searh) {
		Session session = new Session(mContext);
		String selection = "searchText = ? AND userID=?";
		String[] selectionArgs = { searh, String.valueOf(this.userid) };

		ChatSearchEntity csd = session.prepareLoad(ChatSearchEntity.class).setSelection(selection, selectionArgs)
				.loadFirst();
		session.destroy();
		return csd;
	}

	/**
	 * Sorting by searchTime desc makes loadFirst return this user's most recent search.
	 */
	public ChatSearchEntity getLastSearchItem() {
		Session session = new Session(mContext);
		String selection = "userID=?";
		String[] selectionArgs = { String.valueOf(this.userid) };

		ChatSearchEntity csd = session.prepareLoad(ChatSearchEntity.class).setSelection(selection, selectionArgs)
				.setOrder("searchTime desc").loadFirst();
		session.destroy();
		return csd;
	}
}
