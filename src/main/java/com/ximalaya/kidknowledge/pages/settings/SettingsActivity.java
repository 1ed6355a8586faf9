/*
 * Shows the settings screen and forwards its taps to a presenter: the data-flow switch, clearing
 * the cache, the version check, the account page, the privacy page and logging out. onCreate
 * builds the model and presenter, then starts the presenter, which fills the texts and switch
 * through the view methods. Toasts and the new-version mark go through runOnUiThread, while the
 * other setters change views directly. onDestroy releases the presenter and dismisses any loading
 * dialog.
 */
package com.ximalaya.kidknowledge.pages.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.privatcy.PrivacyActivity;

/**
 * 设置页：数据流量开关、清除缓存、版本检查、账号与安全、隐私设置和退出登录。The presenter may call the view from an
 * answer's thread (the version check's), so what it changes on screen is done on the main thread.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsContract.SettingsView, View.OnClickListener {

    private SettingsContract.SettingsPresenter presenter;

    private SwitchCompat flowSwitch;
    private TextView cacheText;
    private TextView versionText;
    private View newVersionView;
    private TextView enterpriseText;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        flowSwitch = findViewById(R.id.sw_settings_flow);
        cacheText = findViewById(R.id.tv_settings_cache);
        versionText = findViewById(R.id.tv_settings_version);
        newVersionView = findViewById(R.id.v_settings_new_version);
        enterpriseText = findViewById(R.id.tv_settings_enterprise);
        findViewById(R.id.ll_settings_cache).setOnClickListener(this);
        findViewById(R.id.ll_settings_version).setOnClickListener(this);
        findViewById(R.id.tv_settings_account).setOnClickListener(this);
        findViewById(R.id.tv_settings_privacy).setOnClickListener(this);
        findViewById(R.id.btn_settings_logout).setOnClickListener(this);

        // The model is built first because the presenter takes it, and it learns of the presenter
        // afterwards.
        SettingsModelImpl model = new SettingsModelImpl(this);
        SettingsPresenter settingsPresenter = new SettingsPresenter(this, model);
        // The presenter hears account changes until release() removes it in onDestroy.
        model.setAppConfig(settingsPresenter);
        // start() runs on the presenter field, which only setPresenter fills, so the presenter
        // must have been passed in by this point.
        presenter.start();

        // Attached after start(), so any switch state start() sets at once through setFlowSwitch
        // does not reach toggleFlow.
        flowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.toggleFlow(isChecked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        // A dialog still showing from logout is dismissed while the window still exists.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_settings_cache) {
            presenter.clearCacheAction();
        } else if (id == R.id.ll_settings_version) {
            presenter.checkVersion();
        } else if (id == R.id.tv_settings_account) {
            // The account page is reached by a view intent on a URI, so whichever activity handles
            // that scheme opens it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://account")));
        } else if (id == R.id.tv_settings_privacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.btn_settings_logout) {
            // The dialog cannot be cancelled, so it stays until hideLoading or onDestroy.
            showLoading();
            presenter.logout(this);
        }
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setFlowSwitch(boolean enabled) {
        // When the state differs, setChecked fires the listener, which sends the new state back to
        // toggleFlow.
        if (flowSwitch.isChecked() != enabled) {
            flowSwitch.setChecked(enabled);
        }
    }

    @Override
    public void setCacheText(String cacheSize) {
        cacheText.setText(cacheSize);
    }

    @Override
    public void setVersionText(String versionName) {
        versionText.setText(versionName);
    }

    @Override
    public void setNewVersionVisible(boolean visible) {
        // runOnUiThread runs the change at once on the main thread, else posts it there.
        runOnUiThread(() -> newVersionView.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public void setEnterpriseName(String name) {
        enterpriseText.setText(name);
    }

    @Override
    public void showToast(int textId) {
        runOnUiThread(() -> Toast.makeText(this, textId, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused; isFinishing keeps it from being shown over a
        // closing activity.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(int icon, int error, String msg, View.OnClickListener listener) {
        // Only msg is shown; icon, error and the retry listener are ignored.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideError() {
    }
}
