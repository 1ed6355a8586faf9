/*
 * Runs the flow for changing or binding the account's mobile number by swapping step fragments in
 * R.id.main_content. Each IChangeTeleNumber method packs the values gathered so far into a Bundle
 * under shared keys such as "new_old_tele_number", "KEY_OLD_CODE" and "token". It sets that Bundle
 * as the next fragment's arguments and replaces the current step, adding to the back stack so back
 * returns to the prior step. Where the flow starts depends on the current account: with no mobile
 * it opens on the new-number step, otherwise on the display step. modifySuccess ends the flow by
 * opening MainActivity and finishing.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewnumber.InputNewTeleNumberFragment;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewverifycode.InputNewVerifyCodeFragment;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldnumber.InputOldTeleNumberFragment;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldverifycode.InputOldVerifyCodeFragment;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.shownumber.ShowTeleNumberFragment;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

@Route(paths = ModifyTeleNumberActivity.ROUTER)
public class ModifyTeleNumberActivity extends BaseLoaderActivity2
        implements View.OnClickListener, IChangeTeleNumber {

    /**
     * Path under which the router annotation registers this screen.
     */
    public static final String ROUTER = "modify_tele_number";
    private ShowTeleNumberFragment mShowTeleNumberFragment;
    private InputNewTeleNumberFragment mInputNewTeleNumberFragment;
    private InputOldTeleNumberFragment mInputOldTeleNumberFragment;
    private InputOldVerifyCodeFragment mInputVerifyCodeFragment;
    private InputNewVerifyCodeFragment mInputNewVerifyCodeFragment;
    private ImageView mTvBack;
    private TextView mTvFinish;
    TextView tvTitle;
    /**
     * Token from the launching intent's "token" extra; inputNewVerificationCode falls back to it
     * when a step passes none.
     */
    String Token;
    /**
     * Mobile of the current account, read in onCreate. Null or empty marks the bind flow, which
     * changes the first step and the arguments of the new-code step.
     */
    String number;

    /**
     * Each step fragment is created once per activity instance and reused. Moving back and forth
     * replaces with the same objects, and their arguments are overwritten on each visit.
     */
    public ModifyTeleNumberActivity() {
        mShowTeleNumberFragment = new ShowTeleNumberFragment();
        mInputNewTeleNumberFragment = new InputNewTeleNumberFragment();
        mInputOldTeleNumberFragment = new InputOldTeleNumberFragment();
        mInputVerifyCodeFragment = new InputOldVerifyCodeFragment();
        mInputNewVerifyCodeFragment = new InputNewVerifyCodeFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tele_number);
        // Every step is wired to this activity before any is shown, so its callbacks can drive the
        // next transition.
        mShowTeleNumberFragment.setIChangeTeleNumber(this);
        mInputOldTeleNumberFragment.setIChangeTeleNumber(this);
        mInputNewTeleNumberFragment.setIChangeTeleNumber(this);
        mInputVerifyCodeFragment.setIChangeTeleNumber(this);
        mInputNewVerifyCodeFragment.setIChangeTeleNumber(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Token = getIntent().getStringExtra("token");
        // Assumes the account service, its current account and its user info are all present; a
        // null anywhere in this chain fails here.
        number = ((AccountDelegate) MainApplication.getInstance().getService("account")).getCurrentAccount().getUserInfo().mobile;
        if (number == null || number.isEmpty()){
            // On recreation the fragment manager restores the step already on screen, so adding it
            // again would stack a second fragment in the container.
            if (savedInstanceState == null) {
                transaction.add(R.id.main_content, mInputNewTeleNumberFragment);
            }
            tvTitle.setText("绑定手机号");
        }else if (savedInstanceState == null) {
            transaction.add(R.id.main_content, mShowTeleNumberFragment);
        }
        transaction.commit();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Step fragments restored from saved state are new instances and need the listener too.
        if (fragment instanceof ShowTeleNumberFragment) {
            ((ShowTeleNumberFragment) fragment).setIChangeTeleNumber(this);
        } else if (fragment instanceof InputOldTeleNumberFragment) {
            ((InputOldTeleNumberFragment) fragment).setIChangeTeleNumber(this);
        } else if (fragment instanceof InputNewTeleNumberFragment) {
            ((InputNewTeleNumberFragment) fragment).setIChangeTeleNumber(this);
        } else if (fragment instanceof InputOldVerifyCodeFragment) {
            ((InputOldVerifyCodeFragment) fragment).setIChangeTeleNumber(this);
        } else if (fragment instanceof InputNewVerifyCodeFragment) {
            ((InputNewVerifyCodeFragment) fragment).setIChangeTeleNumber(this);
        }
    }


    @Override
    protected ToolBarWrap getCustomToolBar() {
        if (mToolBar == null) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar),
                    this, R.layout.layout_modify_number_toolbar);
            // Both the finish text and the back icon of the custom toolbar layout are routed to
            // onClick.
            mTvFinish = (TextView) mToolBar.getView().findViewById(R.id.tv_finish);
            mTvBack = (ImageView) mToolBar.getView().findViewById(R.id.iv_back);
            mTvFinish.setOnClickListener(this);
            mTvBack.setOnClickListener(this);
            mToolBar.getView().findViewById(R.id.iv_back).setOnClickListener(this);
            tvTitle = (TextView) mToolBar.getView().findViewById(R.id.tv_title);
            tvTitle.setText("修改手机号");
        }
        return mToolBar;
    }

    /**
     * 核实旧手机号成功
     *
     * @param oldNumber
     * @param oldCode
     */
    @Override
    public void inputNewTeleNumebr( @NonNull String Token,@NonNull String oldCode,@NonNull String oldNumber) {
        // Forwards the old number, its checked code and the token so the new-number step can pass
        // them on to the new-code step.
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        bundle.putString("KEY_OLD_CODE", oldCode);
        bundle.putString("token", Token);
        mInputNewTeleNumberFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main_content, mInputNewTeleNumberFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 跳转至验证replace
     *
     * @param oldNumber
     * @param newNumber
     */
    @Override
    public void inputNewVerificationCode( @NonNull String Token, @NonNull String oldNumber,@NonNull String newNumber,@NonNull String oldCode) {
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        bundle.putString("new_new_tele_number", newNumber);
        bundle.putString("KEY_OLD_CODE", oldCode);
        // A change carries the token of the old number's checked code; a bind, the one this screen was opened with.
        bundle.putString("token", Token != null ? Token : this.Token);
        // "smscode" is set to true here and in inputOldVerificationCode. "mobile" is added only
        // when the account had no number, so the new-code step receives it only in the bind flow.
        bundle.putBoolean("smscode", true);
        if (number == null || number.isEmpty()){
            bundle.putBoolean("mobile", true);
        }
        mInputNewVerifyCodeFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main_content, mInputNewVerifyCodeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 验证原手机号成功,进入验证原手机界面
     *
     * @param oldNumber
     */
    @Override
    public void inputOldVerificationCode(@NonNull String oldNumber) {
        // Only the old number is known at this step; inputNewTeleNumebr later receives the old
        // code and the token from its caller.
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        bundle.putBoolean("smscode", true);
        mInputVerifyCodeFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main_content, mInputVerifyCodeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * @param oldNumber
     */
    @Override
    public void inputOldTeleNumebr(@NonNull String oldNumber) {
        // Starts the change branch from the display step, carrying only the current number.
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        mInputOldTeleNumberFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main_content, mInputOldTeleNumberFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void modifySuccess() {
        // Plain intent with no flags; finish then removes this screen together with its fragment
        // back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                /**
                 * 点击完成跳转到 个人中心
                 */
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://account"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_back:
                // Uses the base back handling, which pops one step off the fragment back stack, or
                // closes the activity when at the first step.
                super.onBackPressed();
                break;

            default:
                break;
        }
    }
}
