/*
 * Declares the three roles of the captcha flow: a model for the two network calls, a view for what
 * the dialog shows, and a presenter that sits between them. Each model call has a form with a
 * LifecycleOwner and one without; the shorter form passes a null owner.
 */
package com.ximalaya.kidknowledge.pages.login.captcha;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LifecycleOwner;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

public class LoginPresenterContract {

    public interface ImageVerifyModelContract extends Model<CaptchaPresenterContract> {

        void getCaptcha(@NonNull ResultCallback2<GetCaptchaBean> callback);

        void getCaptcha(@Nullable LifecycleOwner lifecycleOwner, @NonNull ResultCallback2<GetCaptchaBean> callback);

        /**
         * codeId is the id returned with the image the answer was typed from.
         */
        void verifyCaptcha(@NonNull String mobile, @NonNull String captcha, @NonNull String codeId, @NonNull ResultCallback2<BaseBean> callback);

        void verifyCaptcha(@Nullable LifecycleOwner lifecycleOwner, @NonNull String mobile, @NonNull String captcha, @NonNull String codeId, @NonNull ResultCallback2<BaseBean> callback);
    }

    public interface ImageVerifyViewContract extends BaseView<CaptchaPresenterContract> {

        void dismissDialog();

        /**
         * Receives the image URL from a successful captcha fetch.
         */
        void loadImage(String url);

        void showImageLoading();

        void showImageError();

        void showToast(String msg);

        /**
         * Takes a string resource id, unlike the overload that shows raw text.
         */
        void showToast(@StringRes int msgId);

        /**
         * Called only after the server answered verify with ret 0.
         */
        void onVerifySuccess();

        void clearInput();
    }

    public interface CaptchaPresenterContract extends Presenter {

        void refreshCaptcha();

        /**
         * Takes only the phone number and raw typed text; the presenter adds the stored codeId
         * itself.
         */
        void verifyCaptcha(String  mobile, String captcha);
    }
}
