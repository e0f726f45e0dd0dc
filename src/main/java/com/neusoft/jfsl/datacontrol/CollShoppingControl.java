/*
 * Keeps a local table of favourited shopping items through the ORM Session, looked up by targetId
 * when saving. setCollShoppingData walks a list and passes each non-null item to
 * updateCollShoppingMsg. That method fetches the stored row with the same targetId, copies the new
 * values onto it when one exists, or saves the incoming object as is. Readers load all rows, rows
 * filtered by state, or the first row for a targetId, and clearCollShoppingData passes the class
 * rather than one entity to prepareDelete.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.CollShoppingMsg;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

/**
 * 收藏夹
 * 
 */
public class CollShoppingControl {
	private Context mContext = null;

	public CollShoppingControl(Context context) {
		this.mContext = context;
	}

	/**
	 * 更新表格中的购物收藏的内容
	 * @param newdata
	 */
	public void setCollShoppingData(ArrayList<CollShoppingMsg> newdata) {
		Session session = new Session(mContext);
		
		// Null entries are skipped, but a null list itself throws at size().
		for (int i = 0; i < newdata.size(); i++) {
			CollShoppingMsg cm = newdata.get(i);
			if(cm!=null){
				updateCollShoppingMsg(cm);
			}
			
		}
		session.destroy();
	}

	/**
	 * 获取所有收藏的产品
	 * @return
	 */
	public ArrayList<CollShoppingMsg> getCollShoppingData() {
		Session session = new Session(mContext);

		ArrayList<CollShoppingMsg> allcollCard = session.prepareLoad(CollShoppingMsg.class).load();
		session.destroy();
		return allcollCard;
	}
	
	/**
	 * 根据状态查询所有收藏卡片
	 * 
	 * @param state
	 * @return
	 */
	public ArrayList<CollShoppingMsg> getCollShoppingDataByState(String state) {
		Session session = new Session(mContext);
		String selection = "state";
		
		// "all" turns the filter into state like '%', which matches every row with a non-null
		// state; any other value is compared exactly, so "1" gives state= ? with argument "1".
		if ("all".equals(state)) {
			selection += " like ?";
			state = "%";
		} else {
			selection += "= ?";
		}
		
		String[] selectionArgs = { String.valueOf(state) };
		ArrayList<CollShoppingMsg> allcollCard = session.prepareLoad(CollShoppingMsg.class).setSelection(selection, selectionArgs).load();
		session.destroy();
		return allcollCard;
	}
	
	/**
	 * 根据产品id查询信息
	 * 
	 * @param targetID
	 * @return
	 */
	public CollShoppingMsg getCollShoppingDataByTargetId(String targetID) {
		Session session = new Session(mContext);
		String selection = "targetId = ? ";
		String[] selectionArgs = { String.valueOf(targetID) };
		CollShoppingMsg csmd = session.prepareLoad(CollShoppingMsg.class).setSelection(selection, selectionArgs)
				.loadFirst();
		session.destroy();
		return csmd;
	}
	
	/**
	 * 更新csmd
	 * 
	 * @param csmd
	 */
	public void updateCollShoppingMsg(CollShoppingMsg csmd) {
		Session session = new Session(mContext);
		// The lookup opens its own Session through getCollShoppingDataByTargetId.
		CollShoppingMsg csm = getCollShoppingDataByTargetId(csmd.getTargetId());
		// When a stored row exists, only count, end, now, percent, both picture paths, price and
		// title are copied; the row's other stored fields keep their values.
		if(csm!=null){
			csm.setCount(csmd.getCount());
			csm.setEnd(csmd.getEnd());
			csm.setNow(csmd.getNow());
			csm.setPercent(csmd.getPercent());
			csm.setPicPathLoc(csmd.getPicPathLoc());
			csm.setPicPathNet(csmd.getPicPathNet());
			csm.setPrice(csmd.getPrice());
			csm.setTitle(csmd.getTitle());
		}else{
			csm = csmd;
		}
		
		session.prepareSave(csm).save();
		session.destroy();
	}
	
	public void clearCollShoppingData(){
		Session session = new Session(mContext);
		session.prepareDelete(CollShoppingMsg.class).delete();
		session.destroy();
	}
}
