/*
 * Replaces and reads the stored service phone messages. Each call opens its own Session and
 * destroys it when done, and every write goes through prepareSave followed by save.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.ServicePhoneMsg;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.List;

public class ServicePhoneControl {
	
	private Context mContext = null;
	
	public ServicePhoneControl(Context context){
		mContext = context;
	}
	
	public void clearSerPhoneData() {
		Session session = new Session(mContext);
		
		session.prepareDelete(ServicePhoneMsg.class).delete();
		
		session.destroy();
	}
	
	public void setSerPhoneData(List<ServicePhoneMsg> mSerPhoneMsg) {
		Session session = new Session(mContext);
		
		// Null entries in the list are skipped, and an empty list saves nothing. The list itself
		// is dereferenced, so it must not be null.
		for (int i = 0; i < mSerPhoneMsg.size(); i++) {
			ServicePhoneMsg servicePhoneMsg = mSerPhoneMsg.get(i);
			if(servicePhoneMsg != null){
				session.prepareSave(servicePhoneMsg).save();
			}
		}
		session.destroy();
	}
	
	public ArrayList<ServicePhoneMsg> getSerPhoneData() {
		Session session = new Session(mContext);
		
		ArrayList<ServicePhoneMsg> serviceMsgs = session.prepareLoad(ServicePhoneMsg.class).load();
		
		session.destroy();
		return serviceMsgs;
	}
	
	/**
	 * Uses the same save call as setSerPhoneData, for a single message.
	 */
	public void updateSerPhoneMsg(ServicePhoneMsg msg){
		
		Session session = new Session(mContext);
		
		session.prepareSave(msg).save();
		
		session.destroy();
	}
	
}
