/*
 * Default HTTP result callback that turns server error codes into logout, login navigation and
 * toast messages. onResult reduces a response to a status, a ret code and a message, either from a
 * BaseBean or by parsing a JSON string into one. dispatchError lets a 200 with ret 0 pass and
 * otherwise runs showErrorMessage on the main thread. showErrorMessage fills an empty message from
 * the per-instance errorMessages table and acts on a fixed set of ret codes.
 */
package com.ximalaya.kidknowledge.error;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.http.cache.ResultCallback;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class ErrorHandler implements ResultCallback {
    public final Map<Integer, String> errorMessages = new HashMap<>();
    BaseApplication application = MainApplication.getInstance();

    public ErrorHandler() {
        initMessages();
    }

    /**
     * http请求默认的异常处理方法
     *
     * @param status 状态码 成功的请求 status = 200
     * @param data   返回内容
     */
    @Override
    public boolean onResult(int status, String message, Object data) {
        // Returns true on success with ret 0 or once an error is dispatched. Returns false for a
        // 200 whose body is neither a JSON object string nor a BaseBean, for JSON that fails to
        // parse, and for any status other than 200 below 400.
        if (status == 200) {
            if (data instanceof String) {
                String content = ((String) data).trim();
                if (content.startsWith("{")) {// Json格式
                    BaseBean baseBean = parseBean(content);
                    return baseBean != null && dispatchError(status, baseBean.ret, baseBean.msg);
                }
            } else if (data instanceof BaseBean) {
                BaseBean baseBean = (BaseBean) data;
                return dispatchError(status, baseBean.ret, baseBean.msg);
            }
        } else if (status >= 400) {
            // HTTP errors carry no ret code, so ret 0 and an empty message are passed;
            // showErrorMessage stops at its status check for these.
            return dispatchError(status, 0, "");
        }
        return false;
    }

    private boolean dispatchError(final int status, final int ret, final String message) {
        if (status == 200 && ret == 0) {
            return true;
        }
        // Logout and toasts touch the UI, so off the main thread the work is posted to the main
        // looper. True is returned before anything is shown, and showErrorMessage's result is
        // never used.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorMessage(status, ret, message);
                }
            });
        } else {
            showErrorMessage(status, ret, message);
        }
        return true;
    }

    private boolean showErrorMessage(int status, int ret, String message) {
        Activity topActivity = MainApplication.getInstance().getTopActivity();
        // An inactive activity is dropped so no login screen starts from it; the toast below then
        // receives null.
        if (!BaseActivity.isActive(topActivity)) {
            topActivity = null;
        }
        if (status >= 400) {
            DeviceInfoUtil.isNetworkAvailable(MainApplication.getInstance());
            return true;
        }
        // A server message wins, and only an empty one is looked up. A code that is missing from
        // the table or mapped to an empty text ends as an empty string. Example: ret -2015 with
        // empty msg takes the table text about the account being signed in on another device.
        if (ret != 0 && TextUtils.isEmpty(message)) {
            message = errorMessages.get(ret);
            message = TextUtils.isEmpty(message) ? "" : message;
        }
        // 退出登录
        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        // -2323 logs out and opens login without a toast. The six codes below also toast the
        // message, even when it is empty or no activity is active. -1 is absorbed silently, and
        // any other code returns false.
        switch (ret) {
            case -2323:
                accountDelegate.logout();
                if (topActivity != null) {
                    openLogin(topActivity);
                }
                return true;
            case -2322:
            case -2016:
            case -2015:
            case -2013:
            case -2010:
            case -10:
                accountDelegate.logout();
                if (topActivity != null) {
                    openLogin(topActivity);
                }
                ToastUtils.messageToast(topActivity, message, Toast.LENGTH_SHORT);
                return true;
            case -1:
                return true;
        }
        return false;
    }

    private void openLogin(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
        // NEW_TASK with CLEAR_TASK clears the current task, so the login screen reached through a
        // custom-scheme URI becomes the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static BaseBean parseBean(String json) {
        try {
            return JsonUtils.JsonHelper.getGson().fromJson(json, BaseBean.class);
        } catch (Exception ex) {
            // Any parse failure yields null, which onResult reports as false.
            return null;
        }
    }

    private void initMessages() {
        errorMessages.put(-1, "服务内部出错");
        errorMessages.put(-2, "");
        errorMessages.put(-3, "");
        errorMessages.put(-6, "");
        errorMessages.put(-10, "");

        errorMessages.put(-1001, "手机号格式错误");

        errorMessages.put(-2001, "");
        errorMessages.put(-2002, "");
        errorMessages.put(-2003, "");
        errorMessages.put(-2004, "");
        errorMessages.put(-2005, "");
        errorMessages.put(-2010, "");
        errorMessages.put(-2011, "请先上传头像");
        errorMessages.put(-2012, "图片上传失败,请稍后重试");
        errorMessages.put(-2013, "您还没有对应的所属企业");
        errorMessages.put(-2014, "企业信息不存在");
        errorMessages.put(-2015, "您的学习账号已在其他设备登录");
        errorMessages.put(-2016, "");

        errorMessages.put(-2300, "");
        errorMessages.put(-2301, "");
        errorMessages.put(-2302, "需要图形验证码");
        errorMessages.put(-2304, "发送间隔太短,请稍后重试");
        errorMessages.put(-2310, "用户名或密码错误");
        errorMessages.put(-2320, "请输入手机号");
        errorMessages.put(-2321, "");
        errorMessages.put(-2322, "");
        errorMessages.put(-2323, "您的学习账号已被企业系统管理员收回");
    }
}
