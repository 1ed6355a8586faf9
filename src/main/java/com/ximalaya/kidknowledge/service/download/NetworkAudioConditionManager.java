/*
 * Decides whether audio may play or download over mobile data and, when it may not, asks the user
 * through one reusable dialog. isAllowed passes if the stored config flag, this class's static
 * flag or a Wi-Fi connection permits it. Tapping the dialog's positive button calls
 * enableDataFlow, which sets the static flag and the player manager switch, and then forwards to
 * the caller's listener. dialogRef keeps the last dialog weakly, so it can be shown again in the
 * same activity or rebuilt for another one. All state is static and shared by every caller in the
 * process.
 */
package com.ximalaya.kidknowledge.service.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.RemoteException;
import android.view.View;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.service.config.ConfigAccessor;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.lang.ref.WeakReference;

public class NetworkAudioConditionManager {

    /**
     * Passed as the type argument to pick the verb in the dialog text; any other value leaves the
     * verb empty.
     */
    public static final int TYPE_PLAY = 10001;
    public static final int TYPE_DOWNLOAD = 10002;

    /**
     * Weak, so a dialog whose activity is gone can be collected; a cleared referent makes
     * showConditionDialog build a new dialog.
     */
    private static WeakReference<Dialog> dialogRef;

    /**
     * Changed only by enableDataFlow and disableDataFlow and kept until the process ends, apart
     * from the stored config value read in isAllowed.
     */
    private static boolean dataFlowEnabled = false;

    public enum MediaType {
        VIDEO,
        AUDIO
    }

    public static boolean isAllowed() {
        ConfigAccessor configAccessor = (ConfigAccessor) MainApplication.getInstance().getService(ServiceKeys.localConfigKey);

        // This local shadows the static field, which is why the static one is named with its class
        // below; it stays false when the remote call throws, so the other two checks decide.
        boolean dataFlowEnabled = false;
        try {
            dataFlowEnabled = configAccessor.isDataFlowEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Example: on mobile data with the config flag false and enableDataFlow never called, all
        // three terms are false and the result is false.
        return dataFlowEnabled
                || NetworkAudioConditionManager.dataFlowEnabled
                || NetworkUtils.getInstance(MainApplication.getInstance()).getNetworkType() == NetworkUtils.NetworkType.NETWORKTYPE_WIFI.getValue();
    }


    public static void showConditionDialog(Activity activity, int type, final View.OnClickListener continueListener, final View.OnClickListener cancelListener){
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            if (dialog != null) {
                //dialog属于其他activity，重建dialog
                if (((ContextWrapper)dialog.getContext()).getBaseContext() != activity){
                    if (dialog.isShowing()) {
                        try {
                            // Any exception from dismissing the old dialog is only printed, so the
                            // new dialog is still built.
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Empties the old reference; buildDialog then replaces dialogRef with a new
                    // one.
                    dialogRef.clear();
                    buildDialog(activity, type, continueListener, cancelListener);
                }else if (!dialog.isShowing()) {
                    // The existing dialog is shown with the listeners it was built with; the
                    // continueListener and cancelListener passed in this call are not used.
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
                        // Runs before the caller's listener, so isAllowed already returns true
                        // inside that listener.
                        enableDataFlow();
                        if(continueListener != null) {
                            continueListener.onClick(view);
                        }
                    }
                })
                .setNegativeButton("取消" + str, cancelListener)
                .buildAndShow();
        // Holds the dialog that buildAndShow returned, so a later call can reuse it.
        dialogRef = new WeakReference<>(dialog);
    }

    public static void enableDataFlow(){
        dataFlowEnabled = true;
        XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(true);
    }

    public static void disableDataFlow(){
        // Clears only this class's flag and the player switch; the config value read in isAllowed
        // is left as it is.
        dataFlowEnabled = false;
        XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(false);
    }
}
