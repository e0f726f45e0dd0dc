/*
 * Wraps ORM access for AdEntity rows. Each method creates its own Session from the stored Context,
 * runs one prepare-and-execute chain, then destroys the session before returning. The chains are:
 * save one entity, delete all rows, load all rows, or load the first row matching an image URL. No
 * session is shared between calls, so the methods can be called in any order.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.AdEntity;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

public class AdDataControl {
  private Context mContext = null;

  public AdDataControl(Context context) {
    mContext = context;
  }

  public void updateAd(AdEntity ad) {
      Session s = new Session(mContext);
      s.prepareSave(ad).save();
      s.destroy();
  }

  public void deleteAds() {
      Session s = new Session(mContext);
      s.prepareDelete(AdEntity.class).delete();
      s.destroy();
  }

  public ArrayList<AdEntity> getAdMsg() {
      Session s = new Session(mContext);
      ArrayList<AdEntity> ad = s.prepareLoad(AdEntity.class).load();
      s.destroy();
      return ad;
  }

  public AdEntity getAd(String imgurl) {
      Session s = new Session(mContext);
      String whereClause = "imgUrl =? ";
      String[] selectionArgs = { String.valueOf(imgurl) };
      AdEntity ade = (AdEntity) s.prepareLoad(AdEntity.class).setSelection(whereClause, selectionArgs).loadFirst();
      s.destroy();
      return ade;
  }
}
