/*
 * Keeps per-user search history scoped by the current user's id, a history type and the org type,
 * with the user id and org type fixed when the instance is built. Inserts skip an entry already
 * present for the same text, type, user and org type. Deletes remove every entry of one type
 * within that scope.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.SearchHistory;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDataControl {

	private Context mContext = null;
	private int userid;
	private String orgtype;
	
	private JfslApplication app;
	
	/**
	 * Reads the user id and org type once. A null org type becomes the empty string so it can
	 * still be passed as a query argument. Later changes to the application's current user are not
	 * seen by this instance.
	 */
	public SearchHistoryDataControl(Context context){
		mContext = context;
		app=JfslApplication.getInstance();
		userid = app.getCurrentUser().getUserId();
		orgtype=app.getOrgType()==null?"":app.getOrgType();
	}
	
	
	public void insertSearchHistory(SearchHistory search){
		
		Session session = new Session(mContext);
		// The org type is set before the duplicate check and the save, so the stored row carries
		// this instance's scope.
		search.setOrgtype(orgtype);
		int isIn = isSavedCheckBySearchText(search.getSearch_text(), search.getType());
		if(isIn != 1){
			session.prepareSave(search).save();
		}
		session.destroy();
	}
	
	public List<SearchHistory> getAllSearch(String type){
		Session  session = new Session(mContext);
        ArrayList<SearchHistory> lishis = session.prepareLoad(SearchHistory.class)
                .setSelection("user_id = ? AND type = ? AND orgtype=?",new String[]{userid +"", type,orgtype})
                .load();
        
        session.destroy();
        
        return lishis;
	}
	
	public void deleteSearchHistory(String type){
		Session session = new Session(mContext);
		
		ArrayList<SearchHistory> lishis = session.prepareLoad(SearchHistory.class)
                .setSelection("user_id = ? AND type = ? AND orgtype=?",new String[]{userid +"", type,orgtype})
                .load();
		
		if(lishis != null){
			for(int i=0;i<lishis.size();i++){
				session.prepareDelete(lishis.get(i)).delete();
			}
		}
		
		session.destroy();
	}
	
	/** 已保存返回1，否则返回0 */
	private int isSavedCheckBySearchText(String searchText, String type){
		
		Session session = new Session(mContext);
		
		String whereClause = "search_text = ? AND type = ? AND user_id = ? AND orgtype= ?";
		String[] whereArgs = {searchText, type, userid + "",orgtype};
		ArrayList<SearchHistory> lishis = session.prepareLoad(SearchHistory.class)
                .setSelection(whereClause, whereArgs)
                .load();
		
		session.destroy();
		if(lishis.size() == 0){
			return 0;
		}
		
		return 1;
	}
}
