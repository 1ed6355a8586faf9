/*
 * Contract between the screen where the SMS code for a new phone number is entered and the logic
 * behind it. The presenter sends code, modify and bind requests. It reports each outcome back
 * through view callbacks, with separate methods for server replies and for failures.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewverifycode;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.BaseBean;

public interface IInputNewVerifyCodeTask {

    interface IView extends BaseView<IPresenter> {

        void showRemain();

        void onReceiveVerifyCode(int ret, String msg);

        void onReceiveVerifyCodeError();

        void onModify(BaseBean requestState);

        void onModifyError();

    }

    interface IPresenter extends Presenter {

        void getVerifyCode(String mobileNo);

        void requestModify(String oldPhone, String newPhone, String verifyCode, String token);

        void bindModify(String type, String newPhone, String verifyCode, String token);
    }
}
