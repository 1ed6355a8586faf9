/*
 * Coordinates a two-phase refresh of observed keys across processes. A type 10 broadcast makes
 * each receiving process store its save, delete and update key sets in KeyCache under names ending
 * in its pid. The process whose pid equals the intent's key_pid, or every process when that extra
 * is absent, then pauses, reloads the cache, merges all pid-suffixed sets into entries under the
 * bare prefixes, and broadcasts type 11. A type 11 broadcast makes each process call
 * ObserverStore.refresh. All work runs on new threads, so onReceive returns at once.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.broadcast.store.ObserverStore;
import com.ximalaya.ting.android.xmlymmkv.broadcast.store.KeyCache;

import java.util.HashSet;

/**
 * Refresh 操作广播
 */
public class GlobalRefreshBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_REFRESH = "MMKV_BROADCAST_ACTION_REFRESH";

    private static final String TAG = "XmMMKV_RefreshBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // TAG is 31 characters long, so substring(0, 23) logs it as "XmMMKV_RefreshBroadCast",
        // within the 23-character tag limit older Android releases enforce.
        Log.i(TAG.substring(0, 23), "onReceive");
        new Thread(new RefreshIntentHandler(context, intent)).start();
    }

    class CacheSyncTask implements Runnable {

        private Context context;
        private KeyCache cacheManager;

        public CacheSyncTask(Context context) {
            this.context = context;
            cacheManager = KeyCache.getInstance(context);
        }

        @Override
        public void run() {
            try {
                // The short pause before reloading leaves time for other processes handling the
                // same type 10 broadcast to store their key sets; nothing here waits for them to
                // finish.
                Thread.sleep(15);
            } catch (Exception e) {
                Log.e(TAG.substring(0, 23), e.getMessage());
            }

            cacheManager.reload();
            // 重配观察Key
            mergeKeySets();

            // Sending type 11 under the same action reaches every process with this receiver
            // registered, including this one.
            Intent intent = new Intent();
            intent.putExtra("GLOBAL_REFRESH_TYE", 11);
            intent.setAction(ACTION_REFRESH);
            context.sendBroadcast(intent);
        }

        /**
         * Prefix matching folds every pid-suffixed entry into one set per kind; for example,
         * key_save123 and key_save456 both feed the save set. The three prefixes are distinct, so
         * a key matches at most one branch.
         */
        private void mergeKeySets() {
            String[] cacheKeys = cacheManager.getCacheKeys();
            HashSet<String> saves = new HashSet<>();
            HashSet<String> deletes = new HashSet<>();
            HashSet<String> updates = new HashSet<>();
            for (String cacheKey : cacheKeys) {
                if (cacheKey.startsWith("key_save")) {
                    saves.addAll(cacheManager.getKeys(cacheKey));
                } if (cacheKey.startsWith("key_delete")) {
                    deletes.addAll(cacheManager.getKeys(cacheKey));
                } if (cacheKey.startsWith("key_update")) {
                    updates.addAll(cacheManager.getKeys(cacheKey));
                }
            }
            cacheManager.putMergedKeys("key_save", saves);
            cacheManager.putMergedKeys("key_delete", deletes);
            cacheManager.putMergedKeys("key_update", updates);
        }

    }

    class RefreshIntentHandler implements Runnable {

        private Context context;
        private Intent intent;

        public RefreshIntentHandler(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // A missing extra yields 0, which matches neither branch, so such a broadcast does
            // nothing.
            int type = intent.getIntExtra("GLOBAL_REFRESH_TYE", 0);
            Log.i(TAG.substring(0, 23), "Type: " + type);
            if (10 == type) {
                int pid = Process.myPid();
                KeyCache.getInstance(context)
                        .putKeys("key_save" + pid, ObserverStore.saveKeys);
                KeyCache.getInstance(context)
                        .putKeys("key_delete" + pid, ObserverStore.deleteKeys);
                KeyCache.getInstance(context)
                        .putKeys("key_update" + pid, ObserverStore.updateKeys);

                // The default for key_pid is this process's own pid, so an intent without that
                // extra starts a sync in every receiving process. Otherwise only the named process
                // starts one.
                if (pid == intent.getIntExtra("key_pid", pid)) {
                    new Thread(new CacheSyncTask(context)).start();
                }

            } else if (11 == type) {
                ObserverStore.refresh(context, 0);
                Log.i(TAG.substring(0, 23), "UID: " + Process.myPid() + "   save:" + ObserverStore.saveRecords.toString());
            }
        }
    }
}
