/*
 * Saves, lists and deletes MsgCollect records through one Session created in the constructor and
 * shared by every call on the instance for its whole lifetime.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.MsgCollect;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

public final class MsgCollectControl {

	private Session session;
	public MsgCollectControl(Context context) {
		session = new Session(context);
	}
	public void insertData(MsgCollect da) {
		session.prepareSave(da).save();
	}
	
	public ArrayList<MsgCollect> loadAll() {
		return session.prepareLoad(MsgCollect.class).load();
	}
	public void deleteAll(ArrayList<MsgCollect> msgs) {
		for (MsgCollect msgCollect : msgs) {
			session.prepareDelete(msgCollect).delete();
		}
	}
}
