/*
 * Lets the user edit their name. The current name arrives as the "key_emp_name" extra and
 * pre-fills the field. The toolbar's finish button is enabled only while the trimmed text is
 * non-empty and differs from that name. Finish strips line breaks, shows a spinner dialog and
 * sends the name through the Retrofit server API on an IO thread, observing on the main thread and
 * bound to the activity lifecycle. A reply with ret 0 whose nickname equals the sent text closes
 * the screen with RESULT_OK and the name under "new_emp_name"; any other reply shows the server
 * message.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.name;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@Route(paths = ModifyNameActivity.ROUTER)
public class ModifyNameActivity extends BaseLoaderActivity2 implements View.OnClickListener {

    public static final String ROUTER = "modify_name";
    /**
     * Null when the caller passed no name, in which case the finish button only requires non-blank
     * text.
     */
    @Nullable
    private String mEmpName;
    protected EditText mEtName;
    protected TextView tvTitle;
    private TextView mTvFinish;
    private KidDialog mProgressDialog;//进度条Dialog
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        mEmpName = getIntent().getStringExtra("key_emp_name");
        mEtName = (EditText) findViewById(R.id.etName);
        if (mEmpName != null) {
            mEtName.setText(mEmpName);
        }
        mEtName.requestFocus();
        // Added after setText, so pre-filling the field does not run changeFinishButton; only the
        // user's own edits update the finish button.
        mEtName.addTextChangedListener(mTextWatcher);

    }

    @Override
    protected ToolBarWrap getCustomToolBar() {
        // Built once and cached in the base class's mToolBar field; both toolbar buttons route to
        // this activity's onClick.
        if (mToolBar == null) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar), this, R.layout.layout_modify_name_toolbar);
            mTvFinish = (TextView) mToolBar.getView().findViewById(R.id.tv_finish);
            mTvFinish.setOnClickListener(this);
            mToolBar.getView().findViewById(R.id.tv_cancel).setOnClickListener(this);
            tvTitle = (TextView) mToolBar.getView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            tvTitle.setText("设置姓名");
        }
        return mToolBar;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_cancel) {
            onCancel();
        } else if (i == R.id.tv_finish) {
            onModifyFinish();
        }
    }

    protected void onModifyFinish() {
        // Only newline characters are removed, so surrounding spaces are sent as typed; for
        // example "Tom\n" becomes "Tom", while " Tom" stays as it is.
        final String name = mEtName.getText().toString().replace("\n", "");
        if (name == null || name.length() == 0) {
            //新昵称为空，不调取接口
            ToastUtils.messageToast(this, "请输入新用户名", Toast.LENGTH_LONG);
            return;
        }
        onShowProgressDialog();
        Single<UserInfoBean> result = modifyName(name, null);
        // Null when the Retrofit manager is not available, in which case no request is made.
        if (result == null) {
            return;
        }
        // bindToLifecycle disposes the subscription when the activity's lifecycle ends, so neither
        // callback runs against a finished activity.
        result.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle()).subscribe(new Consumer<UserInfoBean>() {
            @Override
            public void accept(UserInfoBean userInfoBean) throws Exception {
                dismissProgressDialog();
                // Success requires both ret 0 and a returned nickname exactly equal to the
                // submitted text; for example, sending " Tom" and getting back "Tom" takes the
                // failure branch.
                if (userInfoBean.ret == 0 && userInfoBean.data.nickname.equals(name)) {
                    ToastUtils.messageToast(ModifyNameActivity.this, "修改成功", Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    intent.putExtra("new_emp_name", userInfoBean.data.nickname);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.failToast(ModifyNameActivity.this, userInfoBean.msg, Toast.LENGTH_LONG);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request errors only dismiss the spinner; no message is shown.
                dismissProgressDialog();
            }
        });
    }

    private void onCancel() {
        finish();
    }

    /**
     * Only the name is supplied; gender and the third argument are passed as null.
     */
    private Single<UserInfoBean> modifyName(@Nullable String name, @Nullable Integer gender) {
        QxtRetrofitManager instance = QxtRetrofitManager.Companion.getInstance();
        if (instance == null) {
            return null;
        }
        return instance.getServerApi().modifyUserInfo(name, gender, null);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            changeFinishButton(editable);
        }
    };

    /**
     * Example with mEmpName "Tom": the text "Tom" disables finish and "   " disables it, while "
     * Tom" enables it because the equality check uses the untrimmed text.
     */
    private void changeFinishButton(Editable editable) {
        if (editable == null) {
            return;
        }
        String str = editable.toString();
        str.trim();
        if (mEmpName != null) {
            mTvFinish.setEnabled(!(str.trim().length() == 0 || str.equals(mEmpName)));
        } else {
            mTvFinish.setEnabled(!(str.trim().length() == 0));
        }
    }

    /**
     * Creates a new cancelable dialog on each call and keeps only the latest one in
     * mProgressDialog, which dismissProgressDialog closes.
     */
    protected void onShowProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout, null, false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator); // 匀速转动
        view.findViewById(R.id.loading).startAnimation(animation);
        mProgressDialog = new KidDialog.Builder(this).setContentView(view).setCancelable(true).showWithContent();
    }

    protected void dismissProgressDialog() {
        // Skips the dismiss when no dialog was created or it is already closed, for example after
        // the user cancelled it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
