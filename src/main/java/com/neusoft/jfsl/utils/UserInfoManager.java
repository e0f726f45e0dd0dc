/*
 * Loads a user's short profile from three places in turn: an in-memory map, the local contact
 * database (whose rows count only while under ten minutes old), and a server request run off the
 * caller's thread. getUserTinyInfo tries memory, then the database, and otherwise queues the ID so
 * that startLoad drains the queue into a five-thread pool of Loader tasks. checkUserInfo and
 * reLoadInfoFromServer instead start one new thread per request. Results reach the caller's
 * LoadUserInfo through sendToHandler, which posts to a main-looper handler; Loader posts null on
 * failure. Successful fetches are written back with saveToDB, and the single instance comes from
 * getInstance.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;
import com.neusoft.jfsl.api.request.UserTinyInfoRequest;
import com.neusoft.jfsl.api.response.UserTinyInfoResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.datacontrol.ContactEntityControl;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用户信息管理器，通过此类加载非好友用户的详细信息。此类暂时只支持在单线程中使用
 *
 */
public class UserInfoManager {
    /**
     * 加载用户信息线程池的最大线程数
     */
    private static final int MAX_THREAD = 5;

    /**
     * handler接口使用，表示从网络返回后的操作
     */
    private static final int REQUEST_BACK = 1;

    /**
     * bundle中获取callback接口
     */
    private static final String LOADUSERINFO = "LoadUserInfo";

    /**
     * 维护一个单例
     */
    private static volatile UserInfoManager instance;

    /**
     * 利用内存缓存来优化用户信息的显示
     */
    private Map<String, UserTinyInfoItem> cache = Collections
            .synchronizedMap(new HashMap<String, UserTinyInfoItem>());

    /**
     * 维护一个待加载用户的队列
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    /** mUseCache 是否需要使用缓存 */
    private boolean mUseCache = false;

    /**
     * 用于接受返回的Handler处理
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread, whichever thread first called getInstance (the chat handlers
        // call it on the network thread), so callbacks always arrive there. A null userTinyInfo
        // means the load failed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_BACK:
                    Bundle b = msg.getData();
                    // The callback travels in the Bundle, while msg.obj holds the item. The
                    // callback is null when the caller passed none, so the check below skips it.
                    LoadUserInfo callBack = (LoadUserInfo) b.get(LOADUSERINFO);
                    UserTinyInfoItem userTinyInfo = (UserTinyInfoItem) msg.obj;
                    if (null != callBack) {
                        callBack.loadCompleted(userTinyInfo);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 线程池实例
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(MAX_THREAD);

    /**
     * Private so getInstance is the only way to build one; the instance owns its own pool, queue
     * and handler.
     */
    private UserInfoManager() {
    }

    /**
     * callback 接口定义
     *
     */
    public interface LoadUserInfo extends Serializable {
        /**
         * Receives the loaded item, or null after a failed Loader fetch. The interface extends
         * Serializable because sendToHandler stores it in a Bundle with putSerializable.
         */
        public void loadCompleted(UserTinyInfoItem userTinyInfo);
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static UserInfoManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance is set, and the
        // inner check stops two threads that both saw null from creating two managers. Declaring
        // the field volatile makes the fully built instance visible to other threads.
        if (null == instance) {
            synchronized (UserInfoManager.class) {
                if (null == instance) {
                    instance = new UserInfoManager();
                }
            }
        }

        return instance;
    }

    /**
     * 精简的方法，会自动到数据库检查数据，如果数据库中存在，则啥也不做，如果不存则从网络上加载 <br>
     *
     * @param context
     * @param userID
     */
    public void checkUserInfo(Context context, int userID) {
        // Checks the database only, not memory. A row older than ten minutes reads as null and so
        // triggers a reload with no callback.
        UserTinyInfoItem item = getUserTinyFromDB(context, String.valueOf(userID));

        if (item == null) {
            // 从网络加载
            reLoadInfoFromServer(context, userID, null);
        }

    }

    /**
     * 从网络加载用户信息，加载完成后保存到数据库 <br>
     *
     * @param context
     * @param userID
     * @param callback 回调callback，可能为空
     */
    public void reLoadInfoFromServer(final Context context, final int userID,
                                     final LoadUserInfo callback) {

        // Runs on its own new thread rather than mThreadPool and bypasses the queue, so each call
        // is one independent request.
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserTinyInfoRequest request = new UserTinyInfoRequest();
                JfslApplication app = JfslApplication.getInstance();

                // Needs a logged-in user, since getCurrentUser supplies the token sent with the
                // request.
                request.setToken(app.getCurrentUser().getToken());
                request.setId(String.valueOf(userID));
                UserTinyInfoResponse response = null;
                // Any exception leaves response null. The check below then treats it as failure
                // and does nothing: no callback and no save.
                try {
                    response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                if (null != response && response.getCode() == 0) {
                    // 返回，并保存到数据库
                    if (callback != null) {
                        // Posted before saving, so the callback may run before the database row is
                        // written.
                        sendToHandler(response.getUserTinyInfo(), callback);
                    }
                    saveToDB(context, response.getUserTinyInfo());

                }

            }
        }).start();

    }

    /**
     * 获取用户基本信息，如果本地不存在会自动从网络加载<br>
     *
     * @param context  调用的context
     * @param userID   用户的ID
     * @param callBack 回调callBack，可能为空
     */
    public void getUserTinyInfo(Context context, String userID, LoadUserInfo callBack) {
        getUserTinyInfo(context, userID, callBack, true, true);
    }

    /**
     * 获取用户基本信息，如果本地不存在会自动从网络加载<br>
     *
     * @param context  调用的context
     * @param userID   用户的ID
     * @param callBack 回调callBack，可能为空
     * @param useCache 是否查询内存缓存
     * @param useDB    是否查询数据库
     */
    public void getUserTinyInfo(Context context, String userID, LoadUserInfo callBack,
                                boolean useCache, boolean useDB) {
        Log.i("123456", "userinfomanaer: " + userID);
        UserTinyInfoItem cacheInfo = null;

        // A memory hit answers without touching the database. The callback still goes through the
        // handler, so it runs later on the main thread even when this method is called there.
        if (useCache) {// 如果启用了内存缓存
            cacheInfo = getUserFromMemory(userID);
            if (null != cacheInfo) {
                // 直接在主线程返回
                sendToHandler(cacheInfo, callBack);
                return;
            }
        }

        // With useDB false, a fresh row is ignored and the lookup always goes to the network.
        if (useDB) {// 如果内存中不存在
            // 在数据库中查询
            cacheInfo = getUserTinyFromDB(context, userID);
            if (null != cacheInfo) {
                // 如果数据库有，则在主线程返回，同步缓存到内存（如果使用内存的话）
                sendToHandler(cacheInfo, callBack);
                // Copies the database hit into memory, subject to the conditions in addToMemory.
                addToMemory(userID, cacheInfo);
                return;
            }
        }

        // 如果都不存在
        // 添加到queue中
        queue.add(userID);
        // 如果需要从网络加载，则调用相关接口获取，然后保存到内存和存储
        startLoad(context, callBack);
    }

    /**
     * 存储该用户信息到数据库 <br>
     *
     * @param context
     * @param userTinyInfo
     */
    public void saveToDB(Context context, UserTinyInfoItem userTinyInfo) {
        ContactEntityControl cec = new ContactEntityControl(context);
        ContactEntity ce = new ContactEntity();
        // Integer.parseInt throws NumberFormatException for a non-numeric id, so saved ids must be
        // decimal integers.
        ce.setUserID(Integer.parseInt(userTinyInfo.getId()));
        ce.setNickName(userTinyInfo.getName());
        ce.setGender(userTinyInfo.getGender());
        ce.setFigureUrl(userTinyInfo.getFigureUrl());
        ce.setSignature(userTinyInfo.getSignature());
        cec.saveContact(ce);
    }

    /**
     * 开始加载 <br>
     */
    private void startLoad(Context context, LoadUserInfo callBack) {
        // 从queue中获取所有等待加载的用户信息,然后如果超过最大的并行处理数目，则需要进行等待
        while (null != queue.peek()) {
            // Drains every queued ID, pairing each with this call's callback and context. submit
            // does not block, so tasks beyond the five threads wait inside the pool's own queue.
            mThreadPool.submit(new Loader(queue.poll(), callBack, context));
        }
    }

    /**
     * 从网络加载单个用户信息的任务 <br>
     */
    private class Loader implements Runnable {

        private String userID;

        private LoadUserInfo callBack;

        private Context context;

        public Loader(String userID, LoadUserInfo callBack, Context context) {
            this.userID = userID;
            this.callBack = callBack;
            this.context = context;
        }

        @Override
        public void run() {
            UserTinyInfoRequest request = new UserTinyInfoRequest();
            JfslApplication app = JfslApplication.getInstance();
            request.setToken(app.getCurrentUser().getToken());
            request.setId(userID);

            UserTinyInfoResponse response = null;
            try {
                response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
            } catch (Exception e) {

                e.printStackTrace();
            }

            // Three outcomes: a transport failure (null response) and a non-zero code both post
            // null, while code 0 caches the item, posts it, then saves it.
            if (response == null) {
                // 处理网络问题，返回空
                sendToHandler(null, callBack);
            } else if (response.getCode() == 0) {
                // Stored before the post, so when the callback runs, the memory entry (if
                // addToMemory kept it) is already present.
                addToMemory(userID, response.getUserTinyInfo());

                sendToHandler(response.getUserTinyInfo(), callBack);

                // 存储到数据库中
                saveToDB(context, response.getUserTinyInfo());
            } else {
                // 服务器端可能错了
                sendToHandler(null, callBack);
            }

        }
    }

    /**
     * 添加到内存中 <br>
     *
     * @param key
     * @param userTinyInfo
     */
    private void addToMemory(String key, UserTinyInfoItem userTinyInfo) {
        // Stores only when mUseCache is on and the key is new, so the first item cached for an ID
        // is kept and later fetches do not replace it.
        if (!cache.containsKey(key) && mUseCache) {
            cache.put(key, userTinyInfo);
        }
    }

    /**
     * 通知Handler用户的基本信息，以及callback的引用 <br>
     *
     * @param userTinyInfo
     * @param callBack
     */
    private void sendToHandler(UserTinyInfoItem userTinyInfo, LoadUserInfo callBack) {
        // Message.obtain reuses a pooled Message. Every result is posted, even when this runs on
        // the main thread, so the callback never runs inside the caller's own call.
        Message back = Message.obtain();
        back.what = REQUEST_BACK;
        back.obj = userTinyInfo;
        Bundle b = new Bundle();
        b.putSerializable(LOADUSERINFO, callBack);
        back.setData(b);
        mHandler.sendMessage(back);
    }

    /**
     * 从内存缓存中获取用户信息 <br>
     *
     * @param userID
     * @return
     */
    private UserTinyInfoItem getUserFromMemory(String userID) {
        // A key mapped to null also yields null, which getUserTinyInfo treats as a miss.
        return cache.containsKey(userID) ? cache.get(userID) : null;
    }

    /**
     * 从数据库中获取用户的简要信息，如果已过期则自动返回null
     *
     * @param context
     * @param userID
     * @return
     */
    private UserTinyInfoItem getUserTinyFromDB(Context context, String userID) {
        UserTinyInfoItem userTinyInfo = null;
        ContactEntityControl cec = new ContactEntityControl(context);
        ContactEntity ce = cec.getContactByUserID(userID);
        if (ce != null) {
            // 判断是否过期
            long lastUpdateTime = ce.getLastUpdateTime();
            // Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. A row updated 5 minutes ago
            // (difference 300000) is returned; one updated 11 minutes ago (660000) gives null, so
            // callers fall through to the network.
            long maxAge = 10 * 60 * 1000;
            long now = System.currentTimeMillis();

            if (now - lastUpdateTime <= maxAge) {
                userTinyInfo = new UserTinyInfoItem();
                // Rebuilds the string id from the stored int, so 42 becomes "42".
                userTinyInfo.setId(new StringBuilder(String.valueOf(ce.getUserID())).toString());
                userTinyInfo.setName(ce.getNickName());
                userTinyInfo.setGender(ce.getGender());
                userTinyInfo.setFigureUrl(ce.getFigureUrl());
                userTinyInfo.setSignature(ce.getSignature());
            }
        }

        return userTinyInfo;
    }

}
