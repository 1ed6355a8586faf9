/*
 * Callable job that uninstalls a component. It removes the stored record through the
 * ComponentManager singleton and then deletes the component's version directory, notifying the
 * listener only when the record existed and its deletion succeeded.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.ComponentLoader.LoadListener;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.util.FileUtils;

import java.io.File;

public class DeleteComponentTask extends AssembleTask<Component> {

    public DeleteComponentTask(Component comp, LoadListener callback, int type) {
        super(comp, callback, type);
    }

    @Override
    public Object call() throws Exception {
        return removeInstalled();
    }


    /**
     * 清除组件数据库信息、组件文件
     *
     * @return
     */
    public Boolean removeInstalled() throws Exception {
        String compId = component.getId();
        //清除组件数据库信息
        boolean result = false;
        Component savedComponent = ComponentManager.getInstance().getStoredComponent(compId);
        // Files are touched only after the store reports a successful delete. A missing record or
        // a failed delete returns false, with no callback, and leaves the files in place.
        if (savedComponent != null && ComponentManager.getInstance().deleteComponent(compId)) {
            //删除组件文件
            File targetFile = new File(component.getVersionDir());
            if(targetFile.exists()) {
                FileUtils.delete(targetFile);
            }
            result = true;
            if (callback != null) {
                DownloadResult downloadResult = new DownloadResult(1);
                callback.onResult(compId, result, downloadResult);
            }
        }
        return result;
    }
}
