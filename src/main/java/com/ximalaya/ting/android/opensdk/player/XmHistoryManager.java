/*
 * Keeps a play list and its current index in a private SharedPreferences file as JSON, doing the
 * writing and reading on one background HandlerThread. init must run first, because getPlayList
 * and savePlayList post messages to the handler it creates. Both requests go through one looper,
 * so saves and reads run one at a time in the order they were posted. Saving a wrapper with a null
 * list removes the stored keys, and a read passes the parsed wrapper to the callback on that
 * background thread.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * 播放列表记录
 */
public class XmHistoryManager {
    public final static String TAG = XmHistoryManager.class.getSimpleName();
    public static final int MSG_SAVE_LIST = 10001; //保存播放列表
    public static final int MSG_GET_LIST = 10002; //获取播放列表
    private SharedPreferences mPlayListSp;
    private HandlerThread mSaveThread;
    private Handler mSaveHandler;
    /**
     * Set by each save message on the save thread and then read by doSave, so it holds the wrapper
     * of the most recent save request.
     */
    private volatile PlayHistoryWrapper mCurrentHistory;
    private static final String KEY_LIST = "play_list";
    /**
     * The index is also stored under its own key, but the read path rebuilds the index only from
     * the JSON under KEY_LIST.
     */
    private static final String KEY_LIST_PLAY_INDEX = "list_play_index";

    private XmHistoryManager() {
    }

    /**
     * 管理类初始化
     */
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mPlayListSp = context.getSharedPreferences("play_history_list_record", Context.MODE_PRIVATE);
        mSaveThread = new HandlerThread("xmplayer_save_local_list");
        mSaveThread.start();
        // Bound to the save thread's looper, so handleMessage and the SharedPreferences work never
        // run on the caller's thread.
        mSaveHandler = new Handler(mSaveThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SAVE_LIST:
                        //保存,如果保存的列表为null,则删除本地历史,不执行保存
                        //如果之前已经保存了此数据,则直接覆盖
                        mCurrentHistory = (PlayHistoryWrapper) msg.obj;
                        try {
                            // A save with a null list, for example savePlayList(null, 3), clears
                            // both keys, and the index 3 is not kept.
                            if (mCurrentHistory == null || mCurrentHistory.trackList == null) {
                                doDelete();
                            } else {
                                doSave();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.error(TAG, "保存或删除播放历史失败");
                        }
                        break;
                    case MSG_GET_LIST:
                        //获取播放列表
                        IDataCallBack<PlayHistoryWrapper> callBack = (IDataCallBack<PlayHistoryWrapper>) msg.obj;
                        try {
                            String result = mPlayListSp.getString(KEY_LIST, null);
                            // When nothing has been saved, neither onSuccess nor onError is
                            // called.
                            if (result != null) {
                                Gson gson = new Gson();
                                PlayHistoryWrapper wrapper = gson.fromJson(result, new TypeToken<PlayHistoryWrapper>() {
                                }.getType());
                                if (callBack != null) {
                                    callBack.onSuccess(wrapper);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                // A JSON parse failure or an exception thrown from onSuccess is
                                // reported with code -1.
                                callBack.onError(-1, "获取播放历史异常");
                            }
                        }
                        break;
                }
            }
        };


    }

    /**
     * 获取播放列表
     *
     * @param callBack 方法回调, 回调类型PlayHistoryWrapper
     */
    public void getPlayList(IDataCallBack<PlayHistoryWrapper> callBack) {
        // Message.obtain takes a message from the platform pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = MSG_GET_LIST;
        message.obj = callBack;
        mSaveHandler.sendMessage(message);
    }


    /**
     * 保存播放列表
     *
     * @param playList  播放列表
     * @param playIndex 播放列表当前index
     */
    public void savePlayList(List<Track> playList, int playIndex) {
        // The list is placed in the wrapper by reference and is only serialized later, when the
        // save thread handles the message.
        PlayHistoryWrapper wrapper = new PlayHistoryWrapper();
        wrapper.trackList = playList;
        wrapper.index = playIndex;
        Message message = Message.obtain();
        message.what = MSG_SAVE_LIST;
        message.obj = wrapper;
        mSaveHandler.sendMessage(message);
    }

    private void doDelete() {
        SharedPreferences.Editor editor = mPlayListSp.edit();
        editor.remove(KEY_LIST);
        editor.remove(KEY_LIST_PLAY_INDEX);
        editor.apply();
    }

    private void doSave() {
        Gson gson = new Gson();
        // Gson writes both trackList and index into one JSON string, which is why the read path
        // can restore the index from KEY_LIST.
        String json = gson.toJson(mCurrentHistory);
        SharedPreferences.Editor editor = mPlayListSp.edit();
        editor.putString(KEY_LIST, json);
        // apply commits to memory at once and writes to disk asynchronously, without returning a
        // result.
        editor.putInt(KEY_LIST_PLAY_INDEX, mCurrentHistory.index).apply();
    }


    /**
     * 获取单例
     */
    public static XmHistoryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class PlayHistoryWrapper {
        public List<Track> trackList;
        public int index;
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, and the JVM's class
         * initialization creates exactly one instance.
         */
        private static XmHistoryManager INSTANCE = new XmHistoryManager();
    }

}
