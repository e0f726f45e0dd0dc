/*
 * Wraps a Runnable as a job for the Path job queue library, at high priority by default, and runs
 * it on the queue's worker thread. Each run also logs the running count of jobs and of distinct
 * worker threads.
 */
package com.neusoft.jfsl.utils;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncJob extends Job {

	public static final int PRIORITY_HIGH = 1000;
	public static final int PRIORITY_MID = 500;
	public static final int PRIORITY_LOW = 0;

	private Runnable _r;
	private static final long serialVersionUID = -7394212428513548676L;
	private static AtomicInteger totalJobs = new AtomicInteger();
	/**
	 * Static across all jobs and guarded by synchronizing on the set; it counts distinct worker
	 * threads by their IDs.
	 */
	private static HashSet<Long> totalThreadIds = new HashSet<Long>();

	private AsyncJob(Params params) {
		super(params);
	}

	public AsyncJob(Runnable r) {
		this(new Params(PRIORITY_HIGH));
		_r = r;
	}

	public AsyncJob(Runnable r, int priority) {
		this(new Params(priority));
		_r = r;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false means a Runnable that throws is not retried.
		return false;
	}

	@Override
	public void onRun() {
		int threadCount;
		synchronized (totalThreadIds) {
			totalThreadIds.add(Thread.currentThread().getId());
			threadCount = totalThreadIds.size();
		}
		Log.e("AsyncJob", "totalJobs: " + totalJobs.incrementAndGet()
				+ "    totalThreads: " + threadCount);
		// The counters are updated before the Runnable starts, so a job counts even if it then
		// throws.
		_r.run();
	}

}
