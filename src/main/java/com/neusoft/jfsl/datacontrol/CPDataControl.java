/*
 * Stores promotion records (CPInfo) through the ORM; each method opens a fresh Session from the
 * stored Context, runs one operation and destroys it. setCPData saves items one by one and skips
 * null entries, but does not clear first. A caller wanting a full replacement therefore calls
 * clearCPData before setCPData.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.CPInfo;
import com.neusoft.jfsl.orm.Session;

import java.util.ArrayList;

/**
 * 功能：CP信息控制
 */
public class CPDataControl {
  private Context mContext = null;

  public CPDataControl(final Context context) {
    mContext = context;
  }

  /**
   * 功能：清空促销数据
   */
  public void clearCPData() {
    Session s = new Session(mContext);
    s.prepareDelete(CPInfo.class).delete();
    s.destroy();
  }

  /**
   * 说明：信息更新
   *
   * @param data 消息列表
   */
  public void setCPData(final ArrayList<CPInfo> data) {
    Session s = new Session(mContext);
    for (int i = 0; i < data.size(); i++) {
      CPInfo msgInfo = data.get(i);

      if (msgInfo != null) {
        s.prepareSave(msgInfo).save();
      }
    }
    s.destroy();
  }

  /**
   * 说明：取CP最新消息
   *
   * @return CPInfo 消息列表
   */
  public ArrayList<CPInfo> getCPData() {
    Session s = new Session(mContext);
    ArrayList<CPInfo> msg = s.prepareLoad(CPInfo.class).load();
    s.destroy();
    return msg;
  }

  /**
   * 说明：消息更新
   *
   * @param msg 消息实体类
   */
  public void updateCPInfo(final CPInfo msg) {
    Session s = new Session(mContext);
    s.prepareSave(msg).save();
    s.destroy();
  }
}
