/*
 * Base for hybrid fragments that adds two QR-code requests to the server API. openScanResult sends
 * a scanned code and then opens ScanResultActivity with the code and the server's ret value.
 * submitScanCode sends a code with a submit flag and uses nothing from the reply. Both run the
 * request on the io scheduler and handle the reply on the main thread. Both return without sending
 * anything when QxtRetrofitManager has no instance, and both ignore errors.
 */
package com.ximalaya.kidknowledge.app;

import android.content.Intent;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.qrcode.ScanResultActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class ScanCodeFragment extends BaseHybridLoaderFragment {


    public void openScanResult(String code) {
        QxtRetrofitManager instance = QxtRetrofitManager.Companion.getInstance();
        if (instance == null) return;

        // subscribeOn applies to the upstream request wherever it sits in the chain, so the call
        // runs on the io scheduler even though observeOn comes first.
        instance.getServerApi()
                .loginScan(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        Intent intent = new Intent(getActivity(), ScanResultActivity.class);
                        intent.putExtra(ScanResultActivity.Companion.getEXTRA_CODE(), code);
                        intent.putExtra(ScanResultActivity.Companion.getEXTRA_RET(), baseBean.ret);
                        startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public void submitScanCode(String code, int isSubmit) {
        QxtRetrofitManager instance = QxtRetrofitManager.Companion.getInstance();
        if (instance == null) return;

        instance.getServerApi()
                .markQrCode(code, isSubmit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        int ret = baseBean.ret;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
