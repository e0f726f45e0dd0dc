/*
 * Keeps a local list of DistrictAddress records through the Session: bulk clear, bulk save,
 * load-all and single-record update. insertData avoids duplicates by first asking
 * isSavedCheckByDisID whether any record with the same district id exists. deleteBrowseHistory
 * removes every record with a given district id. Each method, including the check helper, opens
 * and destroys its own Session.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.List;

public class DistrictAddressControl {
	private Context mContext = null;

	public DistrictAddressControl(Context context) {
		mContext = context;
	}

	public void clearData() {
		Session session = new Session(mContext);
		session.prepareDelete(DistrictAddress.class).delete();
		session.destroy();
	}

	public void setData(List<DistrictAddress> dis) {
		Session session = new Session(mContext);
		// The size is read once before the loop; null entries are skipped.
		int size = dis.size();
		for (int i = 0; i < size; i++) {
			DistrictAddress item = dis.get(i);
			if (item != null) {
				session.prepareSave(item).save();
			}
		}
		session.destroy();
	}

	public ArrayList<DistrictAddress> getDistrictAddressData() {
		Session session = new Session(mContext);
		ArrayList<DistrictAddress> data = session.prepareLoad(
				DistrictAddress.class).load();
		session.destroy();
		return data;
	}

	public void updateData(DistrictAddress msg) {
		Session session = new Session(mContext);
		session.prepareSave(msg).save();
		session.destroy();
	}

	public void insertData(DistrictAddress da) {
		Session session = new Session(mContext);
		// The check returns 1 when a record with this district id already exists, and only a 0
		// leads to a save, so a repeated district id is ignored rather than updated.
		int isSaved = isSavedCheckByDisID(da.getDistrictId());
		if (isSaved != 1) {
			session.prepareSave(da).save();
		}
		session.destroy();
	}

	private int isSavedCheckByDisID(String DId) {
		Session session = new Session(mContext);
		String selection = "DistrictId = ?";
		String[] selectionArgs = { DId };
		ArrayList<DistrictAddress> list = session
				.prepareLoad(DistrictAddress.class)
				.setSelection(selection, selectionArgs).load();
		session.destroy();
		// Gives 1 for one or more matching rows and 0 for none.
		return list.size() != 0 ? 1 : 0;
	}

	public void deleteBrowseHistory(String DistrictId) {
		Session session = new Session(mContext);
		ArrayList<DistrictAddress> list = session
				.prepareLoad(DistrictAddress.class)
				.setSelection("DistrictId = ?", new String[] { DistrictId })
				.load();
		// Each matching row is deleted with its own delete call; a null load result deletes
		// nothing.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				session.prepareDelete(list.get(i)).delete();
			}
		}
		session.destroy();
	}
}
