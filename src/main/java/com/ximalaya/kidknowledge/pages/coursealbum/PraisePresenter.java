/*
 * Fetches the users who liked an item, using caller-supplied parameters, and hands the result to a
 * praise view. It keeps no state besides that view and needs no start step.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import com.ximalaya.kidknowledge.bean.course.PraiseUser;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PraisePresenter implements ListLessonCategoryContract.PraiseContract {

     ListLessonCategoryContract.PraiseView praiseView;

    public PraisePresenter(ListLessonCategoryContract.PraiseView praiseView) {
        this.praiseView = praiseView;
    }

    @Override
    public void submitPraise(Map<String, Integer> params) {

        // The request subscribes on io with no observeOn, so showPraiseList runs on the thread
        // that delivers the response rather than the main thread. Only ret 0 reaches the view, and
        // failures are only printed.
        QxtRetrofitManager.Companion.getInstance().getServerApi().listLikeUsers(params).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PraiseUser>() {  //处理成功
                    @Override
                    public void accept(PraiseUser response) throws Exception {
                        if (response.ret == 0) {
                            praiseView.showPraiseList(response.data);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Does nothing; submitPraise is the only entry point.
     */
    @Override
    public void start() {

    }
}
