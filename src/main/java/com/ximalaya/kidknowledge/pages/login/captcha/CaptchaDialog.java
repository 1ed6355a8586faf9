/*
 * Shows a dialog with a captcha image and a text field, and passes the user's button presses to a
 * captcha presenter. show() inflates the layout, wires the three buttons, opens the dialog and
 * asks the presenter for a first image. The presenter then calls back into loadImage,
 * showImageError, clearInput, showToast and onVerifySuccess. The dialog field is set from show()
 * until dismissal, when onDismiss clears it. Layout inflation and clicks are routed through
 * AspectJ join points so the tracing and inflater agents see them.
 */
package com.ximalaya.kidknowledge.pages.login.captcha;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CaptchaDialog implements
        DialogInterface.OnDismissListener, View.OnClickListener, LoginPresenterContract.ImageVerifyViewContract {

    /**
     * Called when the server accepts the typed captcha, just before the dialog is dismissed.
     */
    public interface CaptchaListener {
        void onValidateSuccess();
    }

    /**
     * Built once in the static initializer and reused for every click and every inflation.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    private Context context;
    private CaptchaListener listener;
    private ImageView captchaImage;
    private View changeCaptchaButton;
    private View sendCaptchaButton;
    private View closeButton;
    private EditText captchaInput;
    private ProgressBar loadingView;
    private View errorView;
    /**
     * Set in show() before any button exists, so the click handlers can rely on it.
     */
    private LoginPresenterContract.CaptchaPresenterContract presenter;
    /**
     * Holds the open dialog from show() until dismissal; onDismiss resets it to null, which turns
     * later dismiss requests into no-ops.
     */
    private KidDialog dialog;
    /**
     * Phone number sent along with the typed text on every verify request.
     */
    private String mobile;

    static {
        // Runs before any instance exists, so onClick and createContentView always find both join
        // points assigned.
        initJoinPoints();
    }

    // Static join points for the click tracing and layout inflation aspects
    private static void initJoinPoints() {
        Factory factory = new Factory("CaptchaView.java", CaptchaDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.login.captcha.CaptchaView",
                        "android.view.View", "view", "", "void"), 135);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater",
                        "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 159);
    }

    /**
     * Only stores its arguments; no view is built until show() is called.
     */
    public CaptchaDialog(Context context, String mobile, CaptchaListener listener) {
        this.context = context;
        this.mobile = mobile;
        this.listener = listener;
    }

    @Override
    public void setPresenter(LoginPresenterContract.CaptchaPresenterContract presenter) {
        // Attaching a presenter also builds and shows the dialog, so this call starts the whole
        // flow.
        this.show(presenter);
    }

    public void show(LoginPresenterContract.CaptchaPresenterContract presenter) {
        this.presenter = presenter;
        // createContentView runs before the builder, so the view fields are assigned before the
        // dialog appears.
        dialog = new KidDialog.Builder(context).setContentView(createContentView()).setCancelable(false).buildAndShow();
        // Registered after showing, so onDismiss fires for every close path, whether from the
        // close button, a successful verify or dismissDialog.
        dialog.setOnDismissListener(this);
        // The first image is requested only once the dialog and its views exist, because the
        // presenter's callbacks touch those views.
        this.presenter.refreshCaptcha();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(int errorCode, int errorType, String message, View.OnClickListener listener) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void loadImage(String url) {
        // Clears the previous captcha so an old image is not shown while the new one loads.
        captchaImage.setImageBitmap(null);
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // On success the spinner is hidden once the bitmap has arrived.
                loadingView.setVisibility(View.GONE);
                captchaImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load switches to the error view and hides the spinner, the same state
                // the presenter sets when the captcha request itself fails.
                showImageError();
            }
        });
    }

    @Override
    public void onVerifySuccess() {
        // The listener runs before the dismissal, and onDismiss then clears the dialog field.
        if (listener != null) {
            listener.onValidateSuccess();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showToast(int msgId) {
        ToastUtils.messageToast(context, msgId, 0);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.messageToast(context, msg, 0);
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showImageLoading() {
        // Spinner and error view are kept mutually exclusive: this method and showImageError each
        // set both.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showImageError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracing agent first, whichever button it came from.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        switch (v.getId()) {
            case R.id.change_captcha:
                // The spinner is shown here because the presenter's refresh itself does not touch
                // the view until a response arrives.
                showImageLoading();
                presenter.refreshCaptcha();
                break;
            case R.id.send_captcha:
                // The field's current text is sent as is, including an empty string.
                presenter.verifyCaptcha(mobile, captchaInput.getText().toString());
                break;
            case R.id.close:
                // Guarded because the dialog may already have been dismissed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the reference is dropped; the view fields still point at the old layout.
        this.dialog = null;
    }

    @Override
    public void clearInput() {
        captchaInput.setText("");
    }

    /**
     * Target that InflateClosure calls when the inflater aspect proceeds; it performs a plain
     * inflate with the given arguments and does not use the join point.
     */
    static final View inflateView(CaptchaDialog captchaDialog, LayoutInflater inflater, int resource, ViewGroup root,
                                  boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    private View createContentView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Describes the call inflate(layout_login_dialog, null, false) on this inflater for
            // the inflater agent.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.layout_login_dialog), null,
                            Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // Slot order here must match what InflateClosure.run reads: dialog, inflater, layout
            // id, root, attach flag, join point.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_login_dialog), null,
                    Conversions.booleanObject(false), joinPoint};
            // Inflation goes through the layout inflater aspect
            View contentView = (View) agent.aroundInflate(new InflateClosure(state).linkClosureAndJoinPoint(4112));
            // Each id is expected in the layout; a missing button would make its
            // setOnClickListener call below throw.
            captchaImage = contentView.findViewById(R.id.pic_captcha);
            captchaInput = contentView.findViewById(R.id.captcha);
            changeCaptchaButton = contentView.findViewById(R.id.change_captcha);
            sendCaptchaButton = contentView.findViewById(R.id.send_captcha);
            closeButton = contentView.findViewById(R.id.close);
            loadingView = contentView.findViewById(R.id.loading);
            errorView = contentView.findViewById(R.id.pic_error);
            // Only these three views get the listener, so onClick's switch covers every source it
            // can receive.
            changeCaptchaButton.setOnClickListener(this);
            sendCaptchaButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            return contentView;
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
