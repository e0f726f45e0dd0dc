/*
 * Stores ExceptionMsg records through the Session: it saves one record, reads the record with the
 * highest _ID, and deletes records by id, with each method opening and destroying its own Session.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.ExceptionMsg;
import com.neusoft.jfsl.orm.Session;

import java.util.List;

public class ExceptionMsgControl {
	
	private Context mContext = null;
	
	/**
	 * 构造函数
	 * @param context Context
	 */
	public ExceptionMsgControl(Context context) {
		mContext = context;
	}
	
	public void setExceptionMsg(ExceptionMsg em){
		Session session = new Session(mContext);
		session.prepareSave(em).save();
		session.destroy();
	}
	/**
	 * 返回ID最大的ExceptionMsg对象
	 * @return 
	 */
	public ExceptionMsg getExceptionMsgByMaxId(){
		Session session = new Session(mContext);
		// Sorting by _ID descending and taking the first row gives the record with the largest id;
		// for ids 3, 7 and 5 it returns 7.
		ExceptionMsg exMsg = (ExceptionMsg) session.prepareLoad(ExceptionMsg.class).setOrder("_ID DESC ").loadFirst();
		session.destroy();
		return exMsg;
	}
	
	public void deleteExcMsgById(int id){
		Session session = new Session(mContext);
        // The id is bound as its string form, each matching row is deleted with its own call, and
        // an id with no match leaves storage unchanged.
        List<ExceptionMsg> exMsgList = session.prepareLoad(ExceptionMsg.class)
                .setSelection("_id = ?", new String[]{String.valueOf(id)}).load();
        if (exMsgList != null) {
            for (int i = 0; i < exMsgList.size(); i++) {
                session.prepareDelete(exMsgList.get(i)).delete();
            }
        }
        session.destroy();
    }
}
