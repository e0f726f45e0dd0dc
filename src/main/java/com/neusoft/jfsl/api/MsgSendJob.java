/*
 * Background job that uploads every locally collected action record to the server in one request
 * and deletes them locally once the reply signals success. It loads all stored MsgCollect rows,
 * wraps them in a MsgSend serialised to JSON, and posts it with token, device and version fields
 * through the shared default client. The job requires network and is not rerun after a throwable.
 */
package com.neusoft.jfsl.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.MsgCollect;
import com.neusoft.jfsl.data.MsgSend;
import com.neusoft.jfsl.datacontrol.MsgCollectControl;
import com.neusoft.jfsl.utils.Util;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MsgSendJob extends Job {

	private static final long serialVersionUID = -6857962291692945219L;

	public MsgSendJob() {
		super(new Params(0).requireNetwork());
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	/**
	 * Carries no fields of its own; only the inherited Code is read to judge success.
	 */
	class MsgSendResponse extends HttpApiResponse {
		private static final long serialVersionUID = 2125734574639583566L;
	}

	@Override
	public void onRun() throws Throwable {
		HttpApiClient client = DefaultHttpApiClient.getDefaulRestApiClient();
		final MsgCollectControl control = new MsgCollectControl(JfslApplication.getInstance());
		ArrayList<MsgCollect> list = control.loadAll();
		// This final reference lets the anonymous request read the list. The same list is later
		// passed to deleteAll, so rows stored after loadAll are not part of that call.
		final ArrayList<MsgCollect> all=list;
		MsgSendResponse response = client.execute(new HttpApiRequest<MsgSendResponse>() {

			@Override
			public String GetApiPath() {
				// 主机部分由客户端拼接
				return "v2/api/system/log/recop";
			}

			@Override
			public Map<String, String> GetParameters() {
				// If the package lookup fails, the version is sent as an empty string.
				String appVersion = "";
				try {
					String pName = JfslApplication.getInstance().getPackageName();
					PackageInfo packInfo = JfslApplication.getInstance().getPackageManager().getPackageInfo(pName, 0);
					appVersion = packInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				HashMap<String, String> map = Util.newHashMap();
				map.put("token", JfslApplication.getInstance().getCurrentUser().getToken());
				map.put("otype", "1");
				map.put("atype", "1");
				map.put("device", "ANDROID_" + Build.MODEL);
				map.put("appversion", appVersion);
				map.put("osversion", "ANDROID_" + Build.VERSION.RELEASE);
				Gson gs = new Gson();
				MsgSend msg = new MsgSend().setData(all);
				String json = gs.toJson(msg);
				map.put("data", json);
				return map;
			}

			@Override
			public Class<MsgSendResponse> getResponseClass() {
				return MsgSendResponse.class;
			}
		});
		// A null response covers an empty reply, a network failure or a parse failure, and a
		// missing Code also counts as failure. A code of zero or more, e.g. 0, deletes the sent
		// records; a negative code such as -1 keeps them for a later run.
		if (response != null && response.getCode() != null && response.getCode() >= 0) {
			control.deleteAll(list);
		}
	}

	@Override
	protected void onCancel() {
	}
}
