/*
 * Registers and unregisters this app's save, delete, update and refresh broadcast receivers on a
 * Context, listening for the action names that BroadcastSender uses. The registered and blocked
 * flags are static, so every helper instance shares them, while each instance owns its own
 * receiver objects and context. Blocking a kind unregisters it and makes later register calls for
 * it fail until it is unblocked; refresh has no block flag. register, unregister, block and
 * unblock share the type codes 0 = all, 1 = save, 2 = delete, 3 = update.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.DeleteBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.GlobalRefreshBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.SaveBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.UpdateBroadCastReceiver;

public class BroadcastReceiverHelper {

    /**
     * Log calls use substring(0, 23) to keep tags within the 23-character limit older Android
     * versions place on them. This tag must therefore stay at least 23 characters long, or
     * substring throws StringIndexOutOfBoundsException.
     */
    private static final String tag = "XmMMKV_BroadCastReceiverHelper";

    /**
     * Each flag is set only after a successful register and cleared on unregister. This stops a
     * receiver from being registered twice, and stops unregisterReceiver from being called on one
     * that is not registered, which Android rejects with IllegalArgumentException.
     */
    private static boolean saveRegistered, deleteRegistered, updateRegistered, refreshRegistered;

    /**
     * A true flag makes the matching register method return false without registering; only
     * unblock clears it.
     */
    private static boolean saveBlocked, deleteBlocked, updateBlocked;

    private SaveBroadCastReceiver saveReceiver;

    private DeleteBroadCastReceiver deleteReceiver;

    private UpdateBroadCastReceiver updateReceiver;

    private GlobalRefreshBroadCastReceiver refreshReceiver;

    private Context context;

    /**
     * Creates the receivers without registering any; call register, registerAll, enableAll or
     * registerRefresh afterwards.
     */
    public BroadcastReceiverHelper(Context context) {
        this.context = context;

        saveReceiver = new SaveBroadCastReceiver();
        deleteReceiver = new DeleteBroadCastReceiver();
        updateReceiver = new UpdateBroadCastReceiver();
        refreshReceiver = new GlobalRefreshBroadCastReceiver();
    }

    // type: 0 = all, 1 = save, 2 = delete, 3 = update
    public boolean register(int type) {
        // Returns false for a blocked kind or an unknown code. Code 0 returns true even when some
        // kinds were blocked and skipped.
        switch (type) {
            case 1:
                return registerSave();

            case 2:
                return registerDelete();

            case 3:
                return registerUpdate();

            case 0:
                registerAll();
                return true;

            default:
                return false;
        }
    }

    /**
     * The results are ignored, so blocked kinds are skipped silently and the rest still register.
     */
    public void registerAll() {
        this.registerSave();
        this.registerDelete();
        this.registerUpdate();
    }

    /**
     * The blocks are cleared first so that registerAll registers all three kinds.
     */
    public void enableAll() {
        this.unblockAll();
        this.registerAll();
    }

    /**
     * Refresh is left out of registerAll, unregisterAll and the block flags, so it has to be
     * registered and unregistered through these dedicated methods.
     */
    public void registerRefresh() {
        if (!refreshRegistered) {
            registerInternal(refreshReceiver,
                    createFilter("MMKV_BROADCAST_ACTION_REFRESH"));
            Log.i(tag.substring(0, 23), "GlobalRefreshBroadCastReceiver registered.");
            refreshRegistered = true;
        }
    }

    /**
     * Returns true when the receiver is already registered, and false only while save is blocked;
     * the delete and update variants behave the same way.
     */
    private boolean registerSave() {
        if (saveBlocked) {
            return false;
        }
        if (!saveRegistered) {
            registerInternal(saveReceiver, createFilter("MMKV_BROADCAST_ACTION_SAVE"));
            Log.i(tag.substring(0, 23), "SaveBroadCastReceiver registered.");
            saveRegistered = true;
        }
        return true;
    }

    private boolean registerDelete() {
        if (deleteBlocked) {
            return false;
        }
        if (!deleteRegistered) {
            registerInternal(deleteReceiver,
                    createFilter("MMKV_BROADCAST_ACTION_DELETE"));
            Log.i(tag.substring(0, 23), "DeleteBroadCastReceiver registered.");
            deleteRegistered = true;
        }
        return true;
    }

    private boolean registerUpdate() {
        if (updateBlocked) {
            return false;
        }
        if (!updateRegistered) {
            registerInternal(updateReceiver, createFilter("MMKV_BROADCAST_ACTION_UPDATE"));
            Log.i(tag.substring(0, 23), "UpdateBroadCastReceiver registered.");
            updateRegistered = true;
        }
        return true;
    }


    /**
     * Unknown codes are ignored, and kinds that are not registered are skipped by the guards
     * below.
     */
    public void unregister(int type) {
        switch (type) {
            case 1:
                unregisterSave();
                break;

            case 2:
                unregisterDelete();
                break;

            case 3:
                unregisterUpdate();
                break;

            case 0:
                unregisterAll();
                break;

            default:
                break;
        }
    }


    public void unregisterAll() {
        this.unregisterSave();
        this.unregisterDelete();
        this.unregisterUpdate();
    }

    public void unregisterRefresh() {
        if (refreshRegistered) {
            context.unregisterReceiver(refreshReceiver);
            Log.i(tag.substring(0, 23), "globalRefreshBroadCastReceiver unregistered.");
            refreshRegistered = false;
        }
    }

    private void unregisterSave() {
        if (saveRegistered) {
            context.unregisterReceiver(saveReceiver);
            saveRegistered = false;
        }
    }

    private void unregisterDelete() {
        if (deleteRegistered) {
            context.unregisterReceiver(deleteReceiver);
            deleteRegistered = false;
        }
    }

    private void unregisterUpdate() {
        if (updateRegistered) {
            context.unregisterReceiver(updateReceiver);
            updateRegistered = false;
        }
    }

    /**
     * Each block method unregisters its kind before setting the flag, so the receiver stops at
     * once and stays off until it is unblocked and registered again.
     */
    public void block(int type) {
        switch (type) {
            case 1:
                blockSave();
                break;

            case 2:
                blockDelete();
                break;

            case 3:
                blockUpdate();
                break;

            case 0:
                blockAll();
                break;

            default:
                break;
        }
    }


    public void blockAll() {
        this.blockSave();
        this.blockDelete();
        this.blockUpdate();
    }

    private void blockSave() {
        if (saveRegistered) {
            this.unregisterSave();
        }
        saveBlocked = true;
    }

    private void blockDelete() {
        if (deleteRegistered) {
            this.unregisterDelete();
        }
        deleteBlocked = true;
    }

    private void blockUpdate() {
        if (updateRegistered) {
            this.unregisterUpdate();
        }
        updateBlocked = true;
    }

    /**
     * Only clears the flags and does not re-register anything; follow with register or use
     * enableAll.
     */
    public void unblock(int type) {
        switch (type) {
            case 1:
                unblockSave();
                break;

            case 2:
                unblockDelete();
                break;

            case 3:
                unblockUpdate();
                break;

            case 0:
                unblockAll();
                break;

            default:
                break;
        }
    }

    public void unblockAll() {
        this.unblockSave();
        this.unblockDelete();
        this.unblockUpdate();
    }

    private void unblockSave() {
        saveBlocked = false;
    }

    private void unblockDelete() {
        deleteBlocked = false;
    }

    private void unblockUpdate() {
        updateBlocked = false;
    }

    private void registerInternal(BroadcastReceiver receiver, IntentFilter filter) {
        // On TIRAMISU and later the export flag is passed, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app. Earlier versions use the overload without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Each filter matches exactly one action, one per receiver.
     */
    private IntentFilter createFilter(String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        return filter;
    }
}
