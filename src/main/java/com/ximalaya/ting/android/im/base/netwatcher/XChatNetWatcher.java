/*
 * Watches Android connectivity broadcasts and turns them into availability and network-type change
 * events for registered IM callbacks. One process-wide instance registers a broadcast receiver on
 * the given context and adds itself to XChatNetChangeReceiver as its INetWorkChangeListener.
 * onReceive compares each broadcast against the last availability and type kept in static fields
 * and notifies the callback list. release undoes both registrations and drops the callback list.
 */
package com.ximalaya.ting.android.im.base.netwatcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.im.base.utils.XChatNetUtils;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.util.ArrayList;
import java.util.List;

public class XChatNetWatcher implements XChatNetChangeReceiver.INetWorkChangeListener {

    public static final String TAG = "XChatNetWatcher";
    private static volatile XChatNetWatcher instance;
    /**
     * Static, so the last known state is shared across instances. It starts as unavailable with
     * type -1, so the first broadcast that reports a usable network counts as a change and fires
     * onGetNetWorkOpen.
     */
    private static volatile boolean isNetworkAvaliable =false;
    /**
     * -1 marks no network; onReceive writes -1 here whenever the network is unavailable.
     */
    private static volatile int mLastNetType =-1;
    private XChatNetChangeReceiver mReceiver;
    private Context mContext;
    private List<IGetXChatNetChangeCallback> mNetChangeCallbacks = new ArrayList<>();


    /**
     * Double-checked locking on the volatile instance. The context is used only by the call that
     * creates the instance; later calls ignore their argument.
     */
    public static XChatNetWatcher getInstance(Context context){
        if(instance == null){
            synchronized (XChatNetWatcher.class){
                if(instance == null){
                    instance = new XChatNetWatcher(context);
                }
            }
        }

        return  instance;
    }


    private XChatNetWatcher(Context context){
        init(context);
    }

    private void init(Context context){
        mContext = context;
        if(mReceiver == null){
            mReceiver = registerReceiverToActivity(context);
        }

        XChatNetChangeReceiver.register(this);
    }

    private XChatNetChangeReceiver registerReceiverToActivity(Context context ) {
        mReceiver = new XChatNetChangeReceiver();
        context.registerReceiver(mReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return mReceiver;
    }

    /**
     * After release the callback list is null, so later registerImNetChangeListener calls are
     * ignored and no callbacks fire. getInstance keeps returning this same object.
     */
    public void release(){
        if(mContext != null && mReceiver != null){
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        XChatNetChangeReceiver.unRegister(this);
        if(mNetChangeCallbacks != null){
            mNetChangeCallbacks.clear();
            mNetChangeCallbacks = null;
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
            return;
        }
        boolean isAvaliable = XChatNetUtils.isNetworkAvaliable(context.getApplicationContext());
        int currentNetType = XChatNetUtils.getNetType(context);
        // Broadcasts that change neither availability nor type are dropped without touching state.
        if(isAvaliable == isNetworkAvaliable && mLastNetType == currentNetType){
            return;
        }

        // An availability flip takes priority over a type change. From (unavailable, -1), an
        // available broadcast with type 1 fires onGetNetWorkOpen(1). A following available
        // broadcast with type 0 fires onGetNetWorkTypeChanged(0, 1), and losing the network then
        // fires onGetNetWorkOff. A type change while unavailable notifies no one.
        if(isAvaliable != isNetworkAvaliable){
            updateNetworkAvaliableChange(isAvaliable,currentNetType);
        }else {
            if(isAvaliable){
                updateNetworkTypeChange(currentNetType,mLastNetType);
            }
        }

        isNetworkAvaliable = isAvaliable;
        // State is stored only after notifying, so callbacks saw the previous type as lastNetType.
        // An unavailable network always records -1.
        mLastNetType = isNetworkAvaliable ? currentNetType :-1;
        ImLogUtil.log("im_event" , "IM NetWork Change! isNetworkAvaliable=" + isAvaliable +", NetType=" +currentNetType);

    }


    private void updateNetworkTypeChange(int currentNetType , int lastNetType ){
        if(mNetChangeCallbacks == null|| mNetChangeCallbacks.isEmpty()){
            return;
        }

        for(IGetXChatNetChangeCallback callback : mNetChangeCallbacks){
            callback.onGetNetWorkTypeChanged(currentNetType,lastNetType);
        }
    }
    private void updateNetworkAvaliableChange(boolean isAvaliable ,int currentNetType ){
        if(mNetChangeCallbacks == null|| mNetChangeCallbacks.isEmpty()){
            return;
        }

        if(isAvaliable){
            for(IGetXChatNetChangeCallback callback : mNetChangeCallbacks){
                callback.onGetNetWorkOpen(currentNetType);
            }
        }else {
            for(IGetXChatNetChangeCallback callback : mNetChangeCallbacks){
                callback.onGetNetWorkOff();
            }
        }
    }

    public void registerImNetChangeListener(IGetXChatNetChangeCallback callback){
        boolean canCallback = mNetChangeCallbacks != null  && callback != null && !mNetChangeCallbacks.contains(callback);
        if(canCallback){
            mNetChangeCallbacks.add(callback);
        }

    }

    public void unRegisterImNetChangeListener(IGetXChatNetChangeCallback callback){
        if(mNetChangeCallbacks != null  && callback != null){
            mNetChangeCallbacks.remove(callback);
        }

    }
}
