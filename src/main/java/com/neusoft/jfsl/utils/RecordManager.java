/*
 * Downloads a voice file in an AsyncTask and reports the outcome through an OnStateListener. The
 * context, server URL and listener are plain fields read during the task, so set them before
 * calling downloadFileAndPlay.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class RecordManager {
	private Context context;
    private String downloadFileServerUrl;
    private OnStateListener downloadFileFileStateListener;

	public void downloadFileAndPlay(String url) {
		DownloadRecordFile d = new DownloadRecordFile();
		d.execute(url);
	} 
	
	public class DownloadRecordFile extends AsyncTask<java.lang.String, java.lang.Integer, java.io.File>
    {

        @Override
        protected File doInBackground(String... params)
        {            
        	File file=null;
            try
            {
            	// The argument to downloadFileAndPlay is used with ".amr" appended as the file
            	// name under "help_voice". It is fetched from downloadFileServerUrl. Any exception
            	// is logged and leaves file null, which onPostExecute reports as a failure.
            	file = FileHelper.DownloadFromUrlToData(downloadFileServerUrl, "help_voice", params[0]+".amr", context);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.e("FileDownloader", "FileDownloader:" + DownloadRecordFile.this + "," + e.toString());
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result)
        {
            // The result is state -1 when the file is null, missing or zero bytes long. Otherwise
            // it is state 0 with the file path. With no listener set, nothing is reported in
            // either case.
            if ((result == null || !result.exists() || result.length() == 0L) && downloadFileFileStateListener!=null)
                downloadFileFileStateListener.onState(-1, "下载文件失败");
            else            	
                try
                {
                    if(downloadFileFileStateListener!=null)
                        downloadFileFileStateListener.onState(0, result.getPath());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.e("FileDownloader", "onPostExecute:" + e.toString());
                }

        }

        public DownloadRecordFile()
        {
        }
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDownloadFileServerUrl(String downloadFileServerUrl) {
		this.downloadFileServerUrl = downloadFileServerUrl;
	}    
    public OnStateListener getDownloadFileFileStateListener() {
		return downloadFileFileStateListener;
	}

	public void setDownloadFileFileStateListener(OnStateListener downloadFileFileStateListener) {
		this.downloadFileFileStateListener = downloadFileFileStateListener;
	}
    public String getDownloadFileServerUrl() {
		return downloadFileServerUrl;
	}
}
