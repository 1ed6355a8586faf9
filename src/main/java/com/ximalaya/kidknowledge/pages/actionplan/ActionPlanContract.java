/*
 * Declares the view and presenter interfaces for the action-plan page: the view side reports
 * completion, while the presenter side supplies the stage title and the stored image paths,
 * submits, and releases resources.
 */
package com.ximalaya.kidknowledge.pages.actionplan;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;

import java.util.List;

public interface ActionPlanContract {

    interface ActionPlanView extends Presenter {

        /**
         * 完成操作
         */
        void onFinished();
    }

    interface ActionPlanPresenter extends LoadingView<Presenter> {

        /**
         * 获取阶段名
         */
        String getStageTitle();

        /**
         * 获取图片存储路径
         */
        List<String> getImagePaths();
        /**
         * 提交
         */
        void submit();

        /**
         * 释放资源
         */
        void release();
    }
}
