/*
 * Stores and queries collected goods records (CollectGoodsMsg) through the ORM Session. Each
 * method that touches storage opens its own Session and destroys it before returning. The
 * filtering methods reach storage only through getGoodsData. The getCollectLists and getCollectId
 * overloads load every stored record and filter in memory by target type and user id. The
 * overloads that take districtID also require the record's district id to match. The only state
 * kept between calls is the Context.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.CollectGoodsMsg;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

public class CollectDataControl {
	/**
	 * Target-type code compared with CollectGoodsMsg.getTargetType(); getCollectLists also
	 * compares its currPager argument against it to choose which list to return.
	 */
	public static int COLLECTIVE_PRUCHASE=1;
	public static int DISCOUNT = 2;
	private Context mContext = null;
	/**
	 * 构造函数
	 * @param context Context
	 */
	public CollectDataControl(Context context) {
		mContext = context;
	}

	public void clearGoodsData() {
		Session session = new Session(mContext);
		// Removes every CollectGoodsMsg row, whatever user or district it belongs to.
		session.prepareDelete(CollectGoodsMsg.class).delete();
		session.destroy();
	}

	/**
	 * 打折商品的收藏信息
	 * @param data ArrayList<CollectGoodsMsg>
	 */
	public void setGoodsData(ArrayList<CollectGoodsMsg> data) {
		Session session = new Session(mContext);
		// Null entries are skipped; each remaining item gets its own save call inside the one
		// session.
		for (int i = 0; i < data.size(); i++) {
			CollectGoodsMsg item = data.get(i);
			if (item != null) {
				session.prepareSave(item).save();
			}
		}
		session.destroy();	
	}
	/**
	 * 获得收藏商品信息
	 * @return ArrayList<CollectGoodsMsg>
	 */
	public ArrayList<CollectGoodsMsg> getGoodsData() {
		Session session = new Session(mContext);
		// Loads the whole table; the list and id lookups below filter this result in memory.
		ArrayList<CollectGoodsMsg> data = session.prepareLoad(CollectGoodsMsg.class).load();
		session.destroy();
		return data;
	}

	/**
	 * 更新收藏商品信息
	 * @param msg CollectGoodsMsg
	 */
	public void updateDiscountGoodsMsg(CollectGoodsMsg msg) {
		Session session = new Session(mContext);
		session.prepareSave(msg).save();
		session.destroy();
	}
	
	public void delColloct(CollectGoodsMsg msg) {
		Session session = new Session(mContext);
		session.prepareDelete(msg).delete();
		session.destroy();
	}

	/**
	 * Records of the given user are split by target type, and records of any other type are
	 * dropped. A currPager of 1 returns the collective purchase list; any other value returns the
	 * discount list. For example, userid 5 with currPager 3 returns user 5's discount records.
	 */
	public ArrayList<CollectGoodsMsg> getCollectLists(int userid,int currPager) {
		ArrayList<CollectGoodsMsg> userCollectList = getGoodsData();
		ArrayList<CollectGoodsMsg> purChaseCollectList = new ArrayList<CollectGoodsMsg>();
		ArrayList<CollectGoodsMsg> discountCollectList = new ArrayList<CollectGoodsMsg>();
		for (int i = 0; i < userCollectList.size(); i++) {
			CollectGoodsMsg msg = userCollectList.get(i);
			if(msg.getTargetType()==COLLECTIVE_PRUCHASE&&msg.getUserId()==userid){
				purChaseCollectList.add(msg);
			} else if(msg.getTargetType()==DISCOUNT&&msg.getUserId()==userid){
				discountCollectList.add(msg);
			}
		}
		if(currPager==COLLECTIVE_PRUCHASE){
			return purChaseCollectList;
		}
		return discountCollectList;
	}
	
	public ArrayList<CollectGoodsMsg> getCollectLists(int userid,int currPager,String districtID) {
		ArrayList<CollectGoodsMsg> userCollectList = getGoodsData();
		ArrayList<CollectGoodsMsg> purChaseCollectList = new ArrayList<CollectGoodsMsg>();
		ArrayList<CollectGoodsMsg> discountCollectList = new ArrayList<CollectGoodsMsg>();
		for (int i = 0; i < userCollectList.size(); i++) {
			CollectGoodsMsg msg = userCollectList.get(i);
			// districtID must be non-null because equals is called on it; a stored record with a
			// null district id simply fails to match.
			if(msg.getTargetType()==COLLECTIVE_PRUCHASE&&msg.getUserId()==userid && districtID.equals(msg.getDistrictId())){
				purChaseCollectList.add(msg);
			} else if(msg.getTargetType()==DISCOUNT&&msg.getUserId()==userid && districtID.equals(msg.getDistrictId())){
				discountCollectList.add(msg);
			}
		}
		if(currPager==COLLECTIVE_PRUCHASE){
			return purChaseCollectList;
		}
		return discountCollectList;
	}
	
	/**
	 * Returns the id of the first match in load order, or -1 when nothing matches. getTargetId()
	 * is only reached for records whose type and user already match, and for those it must be
	 * non-null.
	 */
	public int getCollectId(int targetType,int userId,String targetId) {
		ArrayList<CollectGoodsMsg> userCollectList= getGoodsData();
		for(int i=0;i<userCollectList.size();i++){
			CollectGoodsMsg msg = userCollectList.get(i);
			if(msg.getTargetType()==targetType&&msg.getUserId()==userId&&msg.getTargetId().equals(targetId)){
				return msg.getId();
			}
		}
		return -1;
	}
	
	/**
	 * Same search as the three-argument form, with an added district match; districtID must be
	 * non-null.
	 */
	public int getCollectId(int targetType,int userId,String targetId,String districtID) {
		ArrayList<CollectGoodsMsg> userCollectList= getGoodsData();
		for(int i=0;i<userCollectList.size();i++){
			CollectGoodsMsg msg = userCollectList.get(i);
			if(msg.getTargetType()==targetType&&msg.getUserId()==userId&&msg.getTargetId().equals(targetId) && districtID.equals(msg.getDistrictId())){
				return msg.getId();
			}
		}
		return -1;
	}
}
