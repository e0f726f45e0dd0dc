/*
 * Background job that stores one user action (name, time, record id) as a MsgCollect row through
 * MsgCollectControl, then calls Util.sendCollectedMsg. It is marked persistent in the job queue
 * and is not rerun after a throwable. All work happens in onRun; onAdded and onCancel do nothing.
 */
package com.neusoft.jfsl.api;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.MsgCollect;
import com.neusoft.jfsl.datacontrol.MsgCollectControl;
import com.neusoft.jfsl.utils.Util;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * 任务队列类
 */
public final class MsgCollectJob extends Job {

	private static final long serialVersionUID = -594329523636137774L;
	private String name,time,id;

	public MsgCollectJob(String actionName,String actionTime,String recordId) {
		super(new Params(0).persist());
		name = actionName;
		time=actionTime;
		id=recordId;
	}

	@Override
	public void onAdded() {
		
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	@Override
	public void onRun() throws Throwable {
		MsgCollectControl control=new MsgCollectControl(JfslApplication.getInstance());
		MsgCollect msg=new MsgCollect();
		msg.setActionName(name);
		msg.setCreateTime(time);
		msg.setRecordId(id);
		control.insertData(msg);
		Util.sendCollectedMsg();
	}
}
