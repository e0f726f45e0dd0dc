/*
 * Reads and writes cached contact records (ContactEntity), mostly scoped to the district id of the
 * current user from JfslApplication.getInstance().getCurrentUser(). Most queries, the count and
 * the bulk delete add a districtId condition, so their results follow the current user's district.
 * getContactByUserIDIgnoreDistrictId and both addUserToDB overloads do not use that condition.
 * saveContact deletes any existing contact with the same userID in the current district before
 * stamping and saving the new one, which keeps one row per userID per district. Each method opens
 * and destroys its own Session.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContactEntityControl 
{
	private Context mContext;
	public ContactEntityControl(Context ctx)
	{
		mContext = ctx;
	}
	public ContactEntity getContactByUserID(String userID)
	{
		Session session = new Session(mContext);
		String selection = "userID = ? AND districtId = ?";
		
		JfslApplication application = JfslApplication.getInstance(); 
		// A current user must be set, since getDistrictId() is called on it directly.
		String districtId = application.getCurrentUser().getDistrictId();
		String[] selectionArgs = new String[2];
		selectionArgs[0]=userID;
		selectionArgs[1]=districtId;
		
		// Only the first matching row is returned; removeContactByUserID treats a null result as
		// no contact.
		ContactEntity result = (ContactEntity) session.prepareLoad(ContactEntity.class).setSelection(selection, selectionArgs).loadFirst();
		session.destroy();
		return result;
	}
	public ContactEntity getContactByUserIDIgnoreDistrictId(String userID)
	{
		Session session = new Session(mContext);
		String selection = "userID = ?";
		String[] selectionArgs = new String[1];
		selectionArgs[0]=userID;		
		ContactEntity result = (ContactEntity) session.prepareLoad(ContactEntity.class).setSelection(selection, selectionArgs).loadFirst();
		session.destroy();
		return result;
	}
	public boolean removeContactByUserID(String userID)
	{
		Session session = new Session(mContext);
		// The lookup runs in its own Session through getContactByUserID; the Session opened above
		// only performs the delete. The method returns false when the current district holds no
		// contact for this userID.
		ContactEntity entity = getContactByUserID(userID);
		boolean result = false;
		if(entity != null)
		{
			result = session.prepareDelete(entity).delete();
		}
		session.destroy();
		return result;
	}
	public void saveContact(ContactEntity tar)
	{
		Session session = new Session(mContext);		
		JfslApplication application = JfslApplication.getInstance(); 
		String districtId = application.getCurrentUser().getDistrictId();
		
		// +"" turns whatever getUserID returns into its string form, e.g. 42 becomes "42". The
		// delete runs before the save, so the new row replaces any old one for the same user in
		// this district.
		removeContactByUserID(tar.getUserID()+"");
		tar.setDistrictId(districtId);
		// Time of the save in milliseconds since the epoch.
		tar.setLastUpdateTime(new Date().getTime());
		session.prepareSave(tar).save();
		session.destroy();
	}
	public List<ContactEntity> getCurrentDistrictContacts()
	{
		Session session = new Session(mContext);
		
		String selection = "districtId = ?";
		JfslApplication application = JfslApplication.getInstance(); 
		String districtId = application.getCurrentUser().getDistrictId(); 
		// districtId+"" binds the text "null" when the district id is null, rather than a null
		// argument.
		String[] selectionArgs = {districtId+""};
		List<ContactEntity> contactList = session.prepareLoad(ContactEntity.class).setSelection(selection, selectionArgs).load();
		session.destroy();
		return contactList;
	}
	
	/**
	 * 取出前limit条个人信息
	 * @param limit  int,条数
	 * @return List<ContactEntity>
	 */
	public List<ContactEntity> loadPartContact(final int limit) {
		Session session = new Session(mContext);
		String selection = "districtId = ?";
		JfslApplication application = JfslApplication.getInstance(); 
		String[] selectionArgs = {application.getCurrentUser().getDistrictId()};
		List<ContactEntity> myCarsList = session
				.prepareLoad(ContactEntity.class)
				.setSelection(selection, selectionArgs)
				.setOrder("userID DESC " + "LIMIT " + limit).load();
		session.destroy();
		return myCarsList;		
	}
	
	/**
	 * 根据当前districtId,统计userId不为空但不同的条数
	 * @return
	 */
	public int loadContactCounts(){
		int count =0;
		Session session=new Session(mContext);		
		JfslApplication application = JfslApplication.getInstance(); 
		ArrayList<String[]> list = new ArrayList<String[]>();
		// Counts distinct nonzero userIDs in the current district under the column alias "count";
		// each result row comes back as a map from column name to string value.
		List<Map<String, String>> gList = session
				.prepareLoad(ContactEntity.class).loadCustomColumns(
						new String[] { "count(DISTINCT(userID)) as count" },
						"districtId =? AND userID != 0", null, new String[]{application.getCurrentUser().getDistrictId()}, null);
		// An empty result or a missing or empty count value leaves count at 0; otherwise the
		// string is parsed as an int.
		if (gList != null && gList.size() > 0) {
			Map<String, String> map = gList.get(0);
			String count_string=map.get("count");
			if (count_string!=null && !"".equals(count_string)){
				count=Integer.parseInt(count_string);
			}
		}
		session.destroy();
		return count;
	}
	public List<ContactEntity> searchContactsByNickName(String nickName)
	{
		Session session = new Session(mContext);
		
		String selection = "districtId = ? AND nickName like ? AND userID!=0";
		JfslApplication application = JfslApplication.getInstance(); 
		String districtId = application.getCurrentUser().getDistrictId(); 
		// nickName is bound as given with no wildcards added, so the caller supplies the pattern,
		// e.g. "%li%" for a substring match.
		String[] selectionArgs = {districtId,nickName};
		List<ContactEntity> contactList = session.prepareLoad(ContactEntity.class).setSelection(selection, selectionArgs).load();
		session.destroy();
		return contactList;
	}
	public void cleanCurrentDistrict()
	{
		JfslApplication application = JfslApplication.getInstance(); 
		Session session = new Session(mContext);
		// Deletes every contact in the current user's district.
		session.prepareDelete(ContactEntity.class, "districtId = ?",new String[]{application.getCurrentUser().getDistrictId()}, "districtId").delete();
		session.destroy();
	}
	
	public void addUserToDB(List<ContactEntity> list){
		Session session= new Session(mContext);	
		// Saves the whole list in one prepareSave call without setting districtId or
		// lastUpdateTime, unlike saveContact.
		session.prepareSave(list, ContactEntity.class).save();
		session.destroy();
	}
	
	public void addUserToDB(ContactEntity tar){
		Session session= new Session(mContext);	
		session.prepareSave(tar).save();
		session.destroy();
	}
}
