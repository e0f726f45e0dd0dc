/*
 * Stores and looks up FileOfflineMessage records, opening a short-lived Session per call and
 * destroying it before returning. Each save stamps the record with the current time first, and
 * lookup matches on the fkey column.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.data.FileOfflineMessage;
import com.neusoft.jfsl.orm.Session;

public class FileOfflineMessageControl {
    private Context mContext = null;

    public FileOfflineMessageControl(final Context context) {
        mContext = context;
    }

    public void insertMessage(FileOfflineMessage fileOfflineMessage) {
        Session session = new Session(mContext);
        fileOfflineMessage.setLastUpdateTime(System.currentTimeMillis());
        session.prepareSave(fileOfflineMessage).save();
        session.destroy();
    }

    /**
     * Returns the row chosen by loadFirst among those whose fkey equals the argument, which is
     * passed as a bound string rather than built into the SQL text.
     */
    public FileOfflineMessage getFileOfflineMessage(long fkey) {
        Session session = new Session(mContext);
        String whereClause = "fkey =? ";
        String[] whereArgs = {String.valueOf(fkey)};
        FileOfflineMessage offlineMessage = session
                .prepareLoad(FileOfflineMessage.class)
                .setSelection(whereClause, whereArgs).loadFirst();
        session.destroy();
        return offlineMessage;
    }

    /**
     * Same steps as insertMessage, so the timestamp is refreshed on every save.
     */
    public void updateUser(FileOfflineMessage fileOfflineMessage) {
        Session session = new Session(mContext);
        fileOfflineMessage.setLastUpdateTime(System.currentTimeMillis());
        session.prepareSave(fileOfflineMessage).save();
        session.destroy();
    }

}
