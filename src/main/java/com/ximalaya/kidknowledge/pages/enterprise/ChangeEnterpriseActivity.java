/*
 * Reads the account's enterprise list and current enterprise id once in onCreate, and a row binder
 * reads both on every bind to label and select rows. A tap on a row runs switchTo: the current
 * enterprise just closes the page. Any other enterprise shows a loading dialog while the switch
 * request runs on io. The reply is handled on the main thread, where a refused reply or a failure
 * shows a toast and leaves the page open.
 */
package com.ximalaya.kidknowledge.pages.enterprise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.enterpriseInfo.EnterpriseInfoBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.widgets.TextRowAdapter;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Switching the user's enterprise (route changeEnterprise): the enterprises of the signed-in
 * account, the current one marked; a tap on another sends switchEnterprise, refreshes the account
 * and goes back to the main screen.
 */
public class ChangeEnterpriseActivity extends BaseLoaderActivity2 {

    /**
     * Shared with the adapter by reference. It is filled after the adapter is set, so
     * notifyDataSetChanged is needed before the rows show.
     */
    private final List<UserInfo.Enterprise> enterprises = new ArrayList<>();
    /**
     * Stays 0 when no user info is found, in which case no row is selected unless an enterprise
     * has id 0.
     */
    private long currentEnterpriseId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_enterprise);
        getCustomToolBar().setTitle("切换企业");
        RecyclerView recyclerView = findViewById(R.id.recyclerViewEnterprises);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TextRowAdapter<>(enterprises, new TextRowAdapter.RowBinder<UserInfo.Enterprise>() {
            @Override
            public void bind(TextView row, final UserInfo.Enterprise enterprise) {
                row.setText(enterprise.name);
                row.setSelected(enterprise.enterpriseId == currentEnterpriseId);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchTo(enterprise);
                    }
                });
            }
        }));
        // A missing account service, account or user info leaves the list empty.
        Account account = account();
        UserInfo userInfo = account == null ? null : account.getUserInfo();
        if (userInfo != null) {
            currentEnterpriseId = userInfo.enterpriseId;
            if (userInfo.enterpriseList != null) {
                enterprises.addAll(userInfo.enterpriseList);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Nullable
    private static Account account() {
        // Null when the account service is not registered or holds no current account.
        AccountDelegate accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        return accountService == null ? null : accountService.getCurrentAccount();
    }

    private void switchTo(UserInfo.Enterprise enterprise) {
        // Choosing the enterprise already in use makes no request.
        if (enterprise.enterpriseId == currentEnterpriseId) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal string, for example 42 becomes "42".
        params.put("enterpriseId", String.valueOf(enterprise.enterpriseId));
        showLoadingDialog();
        QxtRetrofitManager.Companion.getInstance().getServerApi().switchEnterprise(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EnterpriseInfoBean>() {
                    @Override
                    public void accept(EnterpriseInfoBean bean) {
                        hideLoadingDialog();
                        // A reply with a non-zero ret or no data counts as refused: the server's
                        // msg is shown and the page stays open.
                        if (bean.ret != 0 || bean.data == null) {
                            ToastUtils.messageToast(ChangeEnterpriseActivity.this, bean.msg, Toast.LENGTH_SHORT);
                            return;
                        }
                        AccountDelegate accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
                        if (accountService != null) {
                            // The account is refreshed before the main page opens; a missing
                            // service skips the refresh.
                            accountService.refresh();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
                        // CLEAR_TOP removes activities above an existing main page, and finish
                        // closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoadingDialog();
                        // Network or parsing failures show a fixed message and leave the list
                        // unchanged.
                        ToastUtils.messageToast(ChangeEnterpriseActivity.this, "服务器或网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
}
