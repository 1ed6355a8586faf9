/*
 * Debug variant of ComponentDownloadTask. For a DebugComponent it deletes the component directory
 * before the normal download, skips the md5 check so any non-null file is installed, and then
 * shows a toast on the main thread with the outcome. Any other component goes through the parent
 * unchanged.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.cache.ComponentLoader;
import com.ximalaya.ting.android.hybridview.util.FileUtils;

import java.io.File;

public class DebugDownloadTask extends ComponentDownloadTask {

    private static final String DEBUG_TOAST_FORMAT = "测试包%1$s下载安装%2$s";

    public DebugDownloadTask(Component config, ComponentLoader.LoadListener callback, int priority) {
        super(config, callback, priority);
    }

    @Override
    public Object call() throws Exception {
        return download();
    }

    @Override
    public Boolean download() throws Exception {
        if(DebugComponent.class.isInstance(component)) {
            // Clears the whole component directory first so the debug package replaces what was
            // installed.
            FileUtils.deleteFile(new File(component.getComponentDir()));
            final boolean ret = super.download();
            // Toasts must be shown on the main thread, while download() runs on the executor's
            // worker.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String toast = String.format(DEBUG_TOAST_FORMAT, component.getId(),
                            ret ? "成功" : "失败");
                    Toast.makeText(HybridEnv.getApplication(), toast, Toast.LENGTH_SHORT).show();
                }
            });
            return ret;
        }
        return super.download();
    }

    @Override
    protected boolean verifyFile(final Component comp, File zip) throws Exception {
        // Tests the task's own component, not the comp argument, and accepts the file without a
        // digest check.
        if(DebugComponent.class.isInstance(component)) return true;
        return super.verifyFile(comp, zip);
    }
}
