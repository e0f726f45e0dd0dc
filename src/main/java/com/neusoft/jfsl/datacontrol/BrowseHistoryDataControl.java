/*
 * Keeps per-user browse history in the ORM store, scoped by user id, history type and organisation
 * type. The constructor snapshots the current user's id and district id and the org type from the
 * application singleton, so an existing instance does not see later changes to the logged-in user.
 * insertBrowseHistory either refreshes the first matching row for the same target and type or
 * saves a new one. getAllSearch reads rows for the snapshotted district, and deleteBrowseHistory
 * removes rows by user and type only, across all districts and org types. Every method opens and
 * destroys its own Session.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;
import android.util.Log;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.BrowseHistory;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;
import java.util.List;

public class BrowseHistoryDataControl {
  private Context mContext = null;
  private int userid;
  private String districtid;
  private JfslApplication app;
  private String orgtype;

  public BrowseHistoryDataControl(Context context) {
    mContext = context;
    app = JfslApplication.getInstance();
    userid = app.getCurrentUser().getUserId();
    districtid = app.getCurrentUser().getDistrictId();
    // A null org type becomes the empty string, so stored rows and query arguments carry "" rather
    // than null.
    orgtype = app.getOrgType() == null ? "" : app.getOrgType();
    Log.i("TAG", "DISTRICT ID" + "\t" + districtid);
  }

  public void insertBrowseHistory(BrowseHistory browseHistory) {
    Session s = new Session(mContext);
    // The org type is stamped before the existence check, so both the check and any newly saved
    // row use this instance's value.
    browseHistory.setOrgtype(orgtype);
    if (isSavedCheckByTargetID(browseHistory.getTarget_id(), browseHistory.getType()) == 1) {
      // update
      String tid = browseHistory.getTarget_id();
      String type = browseHistory.getType();
      String whereClause = "target_id = ? AND type = ? AND user_id = ? AND orgtype=?";
      String[] selectionArgs = { tid, type, String.valueOf(userid), orgtype };
      ArrayList<BrowseHistory> historyList = s.prepareLoad(BrowseHistory.class).setSelection(whereClause, selectionArgs)
          .load();

      // The lookup ignores district_id, so a row saved earlier under another district is reused
      // here and moved to the incoming district; the loaded row is saved, not the passed object.
      if (historyList.size() > 0) {
        historyList.get(0).setDistrict_id(browseHistory.getDistrict_id());
        historyList.get(0).setImg_local_path(browseHistory.getImg_local_path());
        historyList.get(0).setImg_url(browseHistory.getImg_url());
        historyList.get(0).setPrice(browseHistory.getPrice());
        historyList.get(0).setTitle(browseHistory.getTitle());
        historyList.get(0).setOrgtype(browseHistory.getOrgtype());
        s.prepareSave(historyList.get(0)).save();
      }
    } else {
      s.prepareSave(browseHistory).save();
    }
    s.destroy();
  }

  public List<BrowseHistory> getAllSearch(String type) {
    Session s = new Session(mContext);
    ArrayList<BrowseHistory> historyList = s.prepareLoad(BrowseHistory.class)
        .setSelection("user_id = ? AND type = ? AND district_id = ? AND orgtype=?",
            new String[] { String.valueOf(userid), type, districtid, orgtype }).load();
    s.destroy();
    return historyList;
  }

  public void deleteBrowseHistory(String type) {
    Session s = new Session(mContext);
    ArrayList<BrowseHistory> list = s.prepareLoad(BrowseHistory.class)
        .setSelection("user_id = ? AND type = ?", new String[] { String.valueOf(userid), type }).load();
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        s.prepareDelete(list.get(i)).delete();
      }
    }
    s.destroy();
  }

  private int isSavedCheckByTargetID(String tid, String type) {
    int result;
    Session s = new Session(mContext);
    String whereClause = "target_id = ? AND type = ? AND user_id = ? AND orgtype=?";
    String[] selectionArgs = { tid, type, String.valueOf(userid), orgtype };
    ArrayList<BrowseHistory> historyList = s.prepareLoad(BrowseHistory.class).setSelection(whereClause, selectionArgs)
        .load();
    if (historyList.size() != 0) {
      result = 1;
    } else {
      result = 0;
    }
    s.destroy();
    return result;
  }

}
