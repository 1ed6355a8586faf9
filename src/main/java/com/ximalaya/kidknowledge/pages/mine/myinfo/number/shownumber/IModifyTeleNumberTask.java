/*
 * Contract for the phone-number screen: the view shows a number it is given, and the presenter
 * starts the screen and hands back the current number on demand.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.shownumber;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.pages.mine.IStudyRankTask;

public interface IModifyTeleNumberTask {
    interface IView extends BaseView<IStudyRankTask.IPresenter> {
        //把手机号展示出来
        void showTeleNumber(String number);

    }
    interface IPresenter extends Presenter {
        String getTeleNumber();
    }
}
