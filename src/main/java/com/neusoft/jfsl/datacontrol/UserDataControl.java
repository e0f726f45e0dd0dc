/*
 * Stores and queries User records, each call opening a Session that is destroyed before returning.
 * Users are found by userId, by a login flag of 1 for the current user, or as all users in the
 * application's current user's district other than that user.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.orm.Session;

import java.util.List;

public class UserDataControl {

    private Context mContext = null;

    public UserDataControl(final Context context) {
        mContext = context;
    }

    public void insertUser(User user) {
        Session session = new Session(mContext);
        // Every inserted user gets id 1 before saving, whatever id it carried.
        user.setId(1);
        session.prepareSave(user).save();
        session.destroy();
    }

    public User getUser(int userId) {
        Session session = new Session(mContext);
        String whereClause = "userId =? ";
        String[] whereArgs = { String.valueOf(userId) };
        User user = session.prepareLoad(User.class)
                .setSelection(whereClause, whereArgs).loadFirst();
        session.destroy();
        return user;
    }

    public void updateUser(User user) {
        Session session = new Session(mContext);
        // Unlike insertUser, the id is left as is and only the last-update time is refreshed.
        user.setLastUpdateTime(System.currentTimeMillis());
        session.prepareSave(user).save();
        session.destroy();
    }
    
    /**根据userID删除用户*/
    public boolean deleteUserByUserID(String userID) {
    	Session session = new Session(mContext);
    	// Builds a User holding only the parsed userId, deletes it and returns the delete result.
    	// A non-numeric userID throws NumberFormatException from parseInt before any delete.
    	User user = new User();
    	user.setUserId(Integer.parseInt(userID));
    	boolean flag = session.prepareDelete(user).delete();
    	session.destroy();
    	return flag;
    }

    public User getCurrentUser() {
        Session session = new Session(mContext);
        String whereClause = "loginFlag = ?";
        String[] whereArgs = { 1 + "" };
        User user = session.prepareLoad(User.class)
                .setSelection(whereClause, whereArgs).loadFirst();
        session.destroy();
        return user;
    }
    /**
     * 获取与当前用户同一区域的其他用户
     */
    public List<User> getOtherUsers() {
    	
        Session session = new Session(mContext);
        String if_selection = "userId !=? AND districtId = ?";
        JfslApplication app=JfslApplication.getInstance();
        // Both arguments come from the application's current user, not from the login flag; for
        // example, user 7 in district "12" yields the other users of district 12.
        String[] if_selectionArgs = { 
        		String.valueOf(app.getCurrentUser().getUserId()),
        		app.getCurrentUser().getDistrictId()
        		};
        List<User> cardInfos = session.prepareLoad(User.class)
                .setSelection(if_selection, if_selectionArgs).load();
        session.destroy();
        return cardInfos;
    }

}
