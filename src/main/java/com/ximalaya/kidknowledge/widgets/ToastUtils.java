/*
 * Shows centered custom toasts in four styles (success, warning, message, failure), a loading
 * toast and one shared loading dialog. Each styled toast method rejects a null or finishing
 * context, builds a ShowingToast, inflates its layout through InflateAspect.aroundInflate with a
 * closure object whose run calls back into one package-private inflate method here, writes the
 * text into toast_text and shows the toast. Each inflate carries a JoinPoint made from a static
 * part that the static initializer sets before any method runs. messageToast reuses a
 * still-showing toast per text, and every Throwable is rethrown unchanged through sneakyThrow.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.WeakHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ToastUtils {

    /**
     * One dialog shared across all Activities; showLoading creates or replaces it and records its
     * owner, dismissLoading dismisses it and resets it to null.
     */
    private static Dialog loadingDialog;

    /**
     * Each static part describes one call site, a LayoutInflater.inflate or Dialog.show call, and
     * is paired with the live arguments by Factory.makeJP; all stay null until initJoinPoints
     * runs.
     */
    private static JoinPoint.StaticPart successTextCall = null;
    private static JoinPoint.StaticPart successStringCall = null;
    private static JoinPoint.StaticPart loadingCall = null;
    private static JoinPoint.StaticPart loadingDialogCall = null;
    private static JoinPoint.StaticPart dialogShowCall = null;
    private static JoinPoint.StaticPart warningTextCall = null;
    private static JoinPoint.StaticPart warningStringCall = null;
    private static JoinPoint.StaticPart messageTextCall = null;
    private static JoinPoint.StaticPart messageStringCall = null;
    private static JoinPoint.StaticPart failTextCall = null;
    private static JoinPoint.StaticPart failStringCall = null;

    static {
        // Runs once when the class loads, so every static part is set before any public method
        // builds a JoinPoint from it.
        initJoinPoints();
    }

    // Static join points for the woven inflate and show calls
    private static void initJoinPoints() {
        // Every static part made by this factory names ToastUtils as its declaring type.
        Factory factory = new Factory("KidToast.java", ToastUtils.class);
        // Each inflate part records a method-call to LayoutInflater.inflate(int resource,
        // ViewGroup root) returning View; the last argument to makeSJP is stored with the part as
        // given.
        successTextCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 48);
        successStringCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 66);
        failStringCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 228);
        loadingCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 84);
        // The only inflate part with the three-parameter signature inflate(int, ViewGroup,
        // boolean), matching the five-entry state of LoadingDialogInflater.
        loadingDialogCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot",
                "",
                "android.view.View"), 97);
        // Describes the no-argument void Dialog.show call; showLoading builds its JoinPoint and
        // hands it to PluginAgent after showing the dialog.
        dialogShowCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "show",
                "android.app.Dialog",
                "",
                "",
                "",
                "void"), 108);
        warningTextCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 127);
        warningStringCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 145);
        messageTextCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 169);
        messageStringCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 192);
        failTextCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup",
                "resource:root",
                "",
                "android.view.View"), 210);
    }

    public static void showToast(@Nullable Context context, String tip){
        // A null context returns without showing anything; unlike the styled toasts, a finishing
        // Activity is not checked here.
        if (context == null) {
            return;
        }

        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 成功的Toast提示信息
     */
    @Nullable
    public static Toast successToast(@Nullable Context context, int textId, int duration) {
        // Everything sits in a try so that any Throwable, checked ones included, goes through
        // sneakyThrow and reaches the caller unchanged.
        try {
            //1.检查
            if (context == null)
                return null;

            // A finishing Activity returns null just like a null context, so the nullable result
            // can be null for either reason.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            // The toast is created before the view but only shown at the end, so a failed inflate
            // or text lookup never shows a half-built toast.
            Toast toast = new ShowingToast(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // The inflate runs through InflateAspect.aroundInflate with a SuccessTextInflater
            // whose state is the inflater, toast_success_layout, a null root and a JoinPoint from
            // successTextCall; the closure's run ends in inflateSuccessText, and the returned
            // object is cast to View.
            View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new SuccessTextInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_success_layout), null, Factory.makeJP(successTextCall, null, inflater, Conversions.intObject(R.layout.toast_success_layout), null)}).linkClosureAndJoinPoint(16)
            );
            // toast_success_layout must hold a TextView with id toast_text; if it is missing,
            // findViewById yields null and setText throws, which propagates through sneakyThrow.
            TextView message = (TextView) view.findViewById(R.id.toast_text);
            // The int overload of setText treats textId as a string resource id.
            message.setText(textId);

            toast.setView(view);
            toast.setDuration(duration);
            // CENTER with zero x and y offsets places the toast in the middle of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Returned after show so the caller can cancel it early.
            return toast;
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw only lets this path end without a return value.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Called from SuccessTextInflater.run; with a null root, inflate returns the layout's own root
     * view without attaching it anywhere, which Toast.setView then takes.
     */
    static final View inflateSuccessText(LayoutInflater object, int id, ViewGroup root, JoinPoint joinPoint) {
        return object.inflate(id, root);
    }


    /**
     * 成功的Toast提示信息
     */
    @Nullable
    public static Toast successToast(@Nullable Context context, @NonNull String message, int duration) {
        // Same steps as the resource-id overload, but paired with successStringCall and
        // SuccessMessageInflater and setting the given string directly.
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // The closure state mirrors the resource-id overload; only the closure class and
            // static part differ, so run ends in inflateSuccessMessage.
            final View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new SuccessMessageInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_success_layout), null, Factory.makeJP(successStringCall, null, inflater, Conversions.intObject(R.layout.toast_success_layout), null)}).linkClosureAndJoinPoint(16)
            );
            final TextView messageView = (TextView) view.findViewById(R.id.toast_text);
            // setText(CharSequence) shows the message as given, with no resource lookup.
            messageView.setText(message);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of SuccessMessageInflater.run; every call site here passes a null root, so the view
     * comes back unattached.
     */
    static final View inflateSuccessMessage(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 载入中的Toast提示信息
     */
    @Nullable
    public static Toast loadingToast(@Nullable Context context) {
        // Same null and finishing checks as the other toasts, but no text is set: the loading
        // layout is shown as inflated.
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Uses LoadingInflater with loadingCall; run ends in inflateLoading with
            // toast_loading_layout and a null root.
            final View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new LoadingInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_loading_layout), null, Factory.makeJP(loadingCall, null, inflater, Conversions.intObject(R.layout.toast_loading_layout), null)}).linkClosureAndJoinPoint(16)
            );
            toast.setView(view);
            // Duration is always LENGTH_LONG; this method takes no duration parameter.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of LoadingInflater.run; same two-argument inflate as the toast helpers.
     */
    static final View inflateLoading(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 显示loading
     */
    public static void showLoading(Activity activity) {
        try {
            // Built only when nothing is cached for this Activity. A dialog owned by another
            // Activity is dismissed and replaced; one owned by this Activity is reused as is.
            if (loadingDialog != null && activity != null && loadingDialog.getOwnerActivity() != activity) {
                // Dismissed before the reference is dropped so the previous Activity's dialog is
                // not left on screen; a null activity skips this branch and keeps whatever is
                // cached.
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (loadingDialog == null) {
                loadingDialog = new Dialog(activity, R.style.dialog_loading);
                // The owner is recorded so the next call can tell whether the cached dialog
                // belongs to its Activity.
                loadingDialog.setOwnerActivity(activity);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflates toast_loading_layout with a null root and attachToRoot false through
                // LoadingDialogInflater; the JoinPoint gets the three arguments as one array,
                // since makeJP's separate-argument forms take at most two, giving state {inflater,
                // id, null, false, joinPoint}.
                View viewLoading = (View) InflateAspect.aspectOf().aroundInflate(
                        new LoadingDialogInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_loading_layout), null, Conversions.booleanObject(false), Factory.makeJP(loadingDialogCall, null, inflater, new Object[]{Conversions.intObject(R.layout.toast_loading_layout), null, Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(16)
                );
                //进入动画
                Animation animationRotate = AnimationUtils.loadAnimation(activity, R.anim.animation_rotate);
                LinearInterpolator lin = new LinearInterpolator();
                animationRotate.setInterpolator(lin); //动画速率是一致的
                // The view with id loading is animated only when the dialog is built; a reused
                // dialog does not restart the animation here.
                viewLoading.findViewById(R.id.loading).startAnimation(animationRotate);

                loadingDialog.setContentView(viewLoading);
                // Back press can cancel the dialog but a touch outside it cannot; cancelling does
                // not clear loadingDialog, so a later showLoading for the same Activity shows that
                // same dialog again.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            // This check runs after building, so a dialog can be created and cached for a
            // finishing or restricted Activity without being shown.
            if (activity == null || activity.isRestricted() || activity.isFinishing())
                return;

            // The JoinPoint is made before show and afterDialogShow sits in finally, so
            // PluginAgent is notified even if show throws.
            JoinPoint joinPoint = Factory.makeJP(dialogShowCall, null, loadingDialog);
            try {
                loadingDialog.show();
            } finally {
                PluginAgent.aspectOf().afterDialogShow(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of LoadingDialogInflater.run; with a null root, attachToRoot has no effect and the
     * inflated root view is returned.
     */
    static final View inflateLoadingDialog(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }


    /**
     * 隐藏loading
     */
    public static void dismissLoading() {
        // Does nothing when no dialog is cached; otherwise dismisses and clears the field so the
        // next showLoading builds a fresh dialog for its Activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 警告的Toast提示信息
     */
    @Nullable
    public static Toast warningToast(@Nullable Context context, int textId, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates toast_warning_layout through WarningTextInflater paired with
            // warningTextCall, so run ends in inflateWarningText.
            View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new WarningTextInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_warning_layout), null, Factory.makeJP(warningTextCall, null, inflater, Conversions.intObject(R.layout.toast_warning_layout), null)}).linkClosureAndJoinPoint(16)
            );
            TextView message = (TextView) view.findViewById(R.id.toast_text);
            // setText(int) resolves textId as a string resource, as in the success toast.
            message.setText(textId);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of WarningTextInflater.run; returns the unattached root of the warning layout.
     */
    static final View inflateWarningText(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 警告的Toast提示信息
     */
    @Nullable
    public static Toast warningToast(@Nullable Context context, @NonNull String message, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Uses WarningMessageInflater with the warningStringCall part; run ends in
            // inflateWarningMessage.
            final View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new WarningMessageInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_warning_layout), null, Factory.makeJP(warningStringCall, null, inflater, Conversions.intObject(R.layout.toast_warning_layout), null)}).linkClosureAndJoinPoint(16)
            );
            final TextView messageView = (TextView) view.findViewById(R.id.toast_text);
            // The string is shown as given, with no resource lookup.
            messageView.setText(message);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of WarningMessageInflater.run; same two-argument inflate with a null root.
     */
    static final View inflateWarningMessage(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * Keyed by message text and shared by both messageToast overloads; WeakHashMap holds keys
     * weakly, so an entry can disappear once nothing else references that String, and a lookup
     * then misses and a new toast is built.
     */
    private static WeakHashMap<String,ShowingToast> toastCache=new WeakHashMap<>();
    /**
     * 文本的Toast提示信息
     */
    @Nullable
    public static Toast messageToast(@Nullable Context context, int textId, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }
            // The text is resolved before the cache lookup so both overloads share keys: a textId
            // whose string is "Saved" and a direct "Saved" map to the same entry.
            String message = context.getString(textId);
            ShowingToast toast=toastCache.get(message);//批量操作的时候没必要创建多个对象,最终反而耗费过多的内存
            // A cached toast is returned unchanged only while it reports isShowing(); its view,
            // duration and context are not updated, so a new duration is ignored until it stops
            // showing.
            if (toast!=null && toast.isShowing()){
                return toast;
            }
            // Otherwise a new toast is built and put under the same text, replacing any entry
            // whose toast is no longer showing.
            toast = new ShowingToast(context);
            toastCache.put(message,toast);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates toast_message_layout through MessageTextInflater with messageTextCall; run
            // ends in inflateMessageText.
            View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new MessageTextInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_message_layout), null, Factory.makeJP(messageTextCall, null, inflater, Conversions.intObject(R.layout.toast_message_layout), null)}).linkClosureAndJoinPoint(16)
            );
            TextView messageView = (TextView) view.findViewById(R.id.toast_text);
            messageView.setText(message);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of MessageTextInflater.run; returns the unattached root of the message layout.
     */
    static final View inflateMessageText(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 文本的Toast提示信息
     */
    @Nullable
    public static Toast messageToast(@Nullable Context context, @NonNull String message, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }
            // Looks up by the given string itself, so this overload and the resource-id one reuse
            // each other's showing toast for equal text.
            ShowingToast toast=toastCache.get(message);//批量操作的时候没必要创建多个对象,最终反而耗费过多的内存
            if (toast!=null && toast.isShowing()){
                return toast;
            }
            toast = new ShowingToast(context);
            toastCache.put(message,toast);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Uses MessageStringInflater with messageStringCall; run ends in inflateMessageString.
            final View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new MessageStringInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_message_layout), null, Factory.makeJP(messageStringCall, null, inflater, Conversions.intObject(R.layout.toast_message_layout), null)}).linkClosureAndJoinPoint(16)
            );
            final TextView messageView = (TextView) view.findViewById(R.id.toast_text);
            messageView.setText(message);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of MessageStringInflater.run; same two-argument inflate with a null root.
     */
    static final View inflateMessageString(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 失败的Toast提示信息
     */
    @Nullable
    public static Toast failToast(@Nullable Context context, int textId, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates toast_fail_layout through FailTextInflater and failTextCall; run ends in
            // inflateFailText.
            View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new FailTextInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_fail_layout), null, Factory.makeJP(failTextCall, null, inflater, Conversions.intObject(R.layout.toast_fail_layout), null)}).linkClosureAndJoinPoint(16)
            );
            TextView message = (TextView) view.findViewById(R.id.toast_text);
            message.setText(textId);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of FailTextInflater.run; returns the unattached root of the fail layout.
     */
    static final View inflateFailText(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }


    /**
     * 失败的Toast提示信息
     */
    @Nullable
    public static Toast failToast(@Nullable Context context, @NonNull String message, int duration) {
        try {
            //1.检查
            if (context == null)
                return null;

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing())
                    return null;
            }

            Toast toast = new ShowingToast(context);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Uses FailStringInflater with failStringCall; same layout and null root as the
            // resource-id overload.
            final View view = (View) InflateAspect.aspectOf().aroundInflate(
                    new FailStringInflater(new Object[]{inflater, Conversions.intObject(R.layout.toast_fail_layout), null, Factory.makeJP(failStringCall, null, inflater, Conversions.intObject(R.layout.toast_fail_layout), null)}).linkClosureAndJoinPoint(16)
            );
            final TextView messageView = (TextView) view.findViewById(R.id.toast_text);
            messageView.setText(message);

            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return toast;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of FailStringInflater.run; same two-argument inflate with a null root.
     */
    static final View inflateFailString(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is erased, so the cast does nothing at runtime and the same throwable object is thrown
        // as is; the declared RuntimeException is never returned.
        throw (T) throwable;
    }

}
