/*
 * Saves notice messages and fetches the newest one for an owner, each call using its own Session
 * that is destroyed before returning.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.NoticeMessageEntity;
import com.neusoft.jfsl.orm.Session;

import java.util.List;

public class NoticeMessageDataControl {

	private Context mContext = null;

	public NoticeMessageDataControl(Context context) {
		mContext = context;
	}

	public NoticeMessageEntity saveNoticeMessage(
			NoticeMessageEntity messageEntity) {
		Session session = new Session(mContext);
		NoticeMessageEntity entity = session.prepareSave(messageEntity).save();
		session.destroy();
		return entity;
	}

	/**
	 * 通过官微id查找最新的一条信息
	 */
	public NoticeMessageEntity getLastNoticeMessage(int ownerId) {
		Session session = new Session(mContext);
		String if_selection = "owner=?";
		String[] if_selectionArgs = { String.valueOf(ownerId) };
		// The limit is appended to the order text, so at most one row comes back: the one with the
		// largest _id. An empty list yields null; for example, owner 5 with no rows returns null.
		List<NoticeMessageEntity> entities = session
				.prepareLoad(NoticeMessageEntity.class)
				.setSelection(if_selection, if_selectionArgs)
				.setOrder("_id desc limit 1").load();
		session.destroy();
		if (entities.size() > 0) {
			return entities.get(0);
		}
		return null;
	}

}
