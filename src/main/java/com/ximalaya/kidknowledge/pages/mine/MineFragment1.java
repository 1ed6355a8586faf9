/*
 * A mine-page fragment that implements IMineFragmentTask.IView with empty callbacks. onCreateView
 * creates a MineFragmentPresenter with itself, then inflates fragment_mine_layout through
 * LayoutInflaterAgent's around advice. It builds a JoinPoint for the inflate call and a
 * MineFragment1InflateClosure holding the same arguments. When run, that closure ends in
 * inflateAroundBody calling LayoutInflater.inflate. Each click builds a JoinPoint and hands it to
 * PluginAgent.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo;
import com.ximalaya.kidknowledge.bean.user.vip.CheckVipExpireDataBean;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class MineFragment1 extends BaseLoaderFragment2 implements IMineFragmentTask.IView, View.OnClickListener {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    /**
     * Set only in onCreateView, since setPresenter has an empty body.
     */
    private IMineFragmentTask.IPresenter mPresenter;

    static {
        // Fills both static parts when the class loads, so they are non-null before onCreateView
        // or onClick builds a join point from them.
        ajc$preClinit();
    }

    // Static join points for the woven inflate call and click tracing
    private static void ajc$preClinit() {
        Factory factory = new Factory("MineFragment1.java", MineFragment1.class);
        // Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with
        // parameter names resource, root and attachToRoot.
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 32);
        // Describes execution of this class's onClick(View) with parameter name v.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.mine.MineFragment1", "android.view.View", "v", "",
                "void"), 40);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The presenter is created before inflation, so it exists even if inflation throws.
            mPresenter = new MineFragmentPresenter(this);
            // The join point records the fragment as this, the inflater as target, and the boxed
            // layout id, container and false as arguments.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_mine_layout), container, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // This order must match what MineFragment1InflateClosure.run unboxes: fragment,
            // inflater, boxed layout id, container, boxed false, join point.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.fragment_mine_layout), container, Conversions.booleanObject(false),
                    joinPoint};
            // The agent gets the closure linked to its join point, and its result, the inflated
            // view, is cast back to View.
            return (View) agent.aroundInflate(new MineFragment1InflateClosure(args).linkClosureAndJoinPoint(4112));
        } catch (Throwable undeclared$) {
            // rethrow$ throws the caught Throwable unchanged, checked ones included, so nothing is
            // wrapped.
            throw rethrow$(undeclared$);
        }
    }

    static final View inflateAroundBody(MineFragment1 fragment, LayoutInflater inflater, int layoutId, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        // With attachToRoot false, the inflated layout's root is returned unattached. A null
        // container is allowed and only affects layout params.
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    @Override
    public void setPresenter(IMineFragmentTask.IPresenter presenter) {

    }


    @Override
    public void showSwitchError() {

    }

    @Override
    public void showMessageFail(int messageNumber) {

    }

    @Override
    public void goHomeViewAndClearCache() {

    }

    @Override
    public void setUserProfile(String avatarUrl) {

    }

    @Override
    public void setUserInfo(Account account) {

    }

    @Override
    public void shouldShowCompanyManagementView(boolean isManager) {

    }

    @Override
    public void setUserStudyInfo(StudyInfo userStudyInfo) {

    }

    @Override
    public void showLoading(boolean isShow) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void loadBannerBean(AdvertiseListBean bannerList) {

    }

    @Override
    public void showUploadDialog() {

    }

    @Override
    public void showUploadSuccess() {

    }

    @Override
    public void showUploadFail() {

    }

    @Override
    public void showCheckVipView(CheckVipExpireDataBean bean) {

    }

    @Override
    public void onClick(View view) {
        // Building the join point and passing it to PluginAgent is this method's only work; no
        // click is handled here.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, view);
        PluginAgent.aspectOf().onClick(joinPoint);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable passes the compiler. The method
        // never returns normally; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
