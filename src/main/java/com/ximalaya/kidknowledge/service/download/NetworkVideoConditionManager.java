/*
 * Decides whether video may play or download over mobile data and, when it may not, asks the user
 * through one reusable dialog. isAllowed passes only if this class's static flag is set or the
 * device is on Wi-Fi; no stored config is read. The dialog's positive button calls enableDataFlow
 * before the caller's listener, and dialogRef keeps the last dialog weakly so it can be shown
 * again in the same activity or rebuilt for another.
 */
package com.ximalaya.kidknowledge.service.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.lang.ref.WeakReference;

public class NetworkVideoConditionManager {

    /**
     * Selects the verb in the dialog text; other values leave it empty.
     */
    public static final int TYPE_PLAY = 10001;
    public static final int TYPE_DOWNLOAD = 10002;

    private static WeakReference<Dialog> dialogRef;

    /**
     * Independent of the flag in NetworkAudioConditionManager, though both classes set the same
     * player manager switch.
     */
    private static boolean dataFlowEnabled = false;

    public static boolean isAllowed() {
        // Example: on mobile data before enableDataFlow is called, both terms are false and the
        // result is false.
        return dataFlowEnabled
                || NetworkUtils.getInstance(MainApplication.getInstance()).getNetworkType() == NetworkUtils.NetworkType.NETWORKTYPE_WIFI.getValue();
    }


    public static void showConditionDialog(Activity activity, int type, final View.OnClickListener continueListener, final View.OnClickListener cancelListener){
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            if (dialog != null) {
                //dialog属于其他activity，重建dialog
                if (((ContextWrapper)dialog.getContext()).getBaseContext() != activity){
                    if (dialog.isShowing()) {
                        // Unlike the audio class, an exception from dismiss is not caught here, so
                        // it leaves this method before the reference is cleared and the new dialog
                        // is built.
                        dialog.dismiss();
                    }
                    dialogRef.clear();
                    buildDialog(activity, type, continueListener, cancelListener);
                }else if (!dialog.isShowing()) {
                    // Reuses the dialog with its original listeners; the listeners passed in this
                    // call are not used.
                    dialog.show();
                }
            } else {
                buildDialog(activity, type, continueListener, cancelListener);
            }
        } else {
            buildDialog(activity, type, continueListener, cancelListener);
        }

    }

    private static void buildDialog(Activity activity, int type, final View.OnClickListener continueListener, final View.OnClickListener cancelListener){
        String str = "";
        if(type == TYPE_PLAY){
            str = "播放";
        }else if(type == TYPE_DOWNLOAD){
            str = "下载";
        }
        KidDialog dialog = new KidDialog.Builder(activity)
                .setTitle("提醒")
                .setMessage("非wifi环境" + str + "会占用网络流量，是否继续？")
                .setPositiveButton("继续" + str, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the flag first, so isAllowed is already true when continueListener
                        // runs.
                        enableDataFlow();
                        if(continueListener != null) {
                            continueListener.onClick(view);
                        }
                    }
                })
                .setNegativeButton("取消" + str, cancelListener)
                .buildAndShow();
        // Stored weakly so the dialog does not keep its activity from being collected.
        dialogRef = new WeakReference<>(dialog);
    }

    public static void enableDataFlow(){
        dataFlowEnabled = true;
        XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(true);
    }

    public static void disableDataFlow(){
        dataFlowEnabled = false;
        XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(false);
    }
}
