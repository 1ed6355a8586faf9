/*
 * Full-screen trace settings dialog: it inflates its layout through LayoutInflaterAgent's around
 * hook, then binds two checkboxes, three trace environment radio buttons and an xlog radio group
 * to TraceApi and its config. Each listener first builds an AspectJ join point from a static part
 * prepared at class load and hands it to PluginAgent, and only then writes the new setting.
 * Initial states are read before listeners are attached, so showing the dialog writes nothing
 * back. The lifecycle order matters: onCreateDialog makes an untitled dialog, onCreateView
 * inflates, onViewCreated wires the views and onActivityCreated stretches the window.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.TraceApi;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 对客户端调试提供相关的控制调试设置
 *
 */
public class TraceSettingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set once by the static initializer before any instance exists; every JoinPoint made in
     * onCreateView and onClick is built from one of these two.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPointStaticParts();
    }

    /**
     * Describes the inflate call as LayoutInflater.inflate(int resource, ViewGroup root) returning
     * View, and onClick as the execution of this class's onClick(View v) returning void.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "",
                "android.view.View"), 33);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog", "android.view.View",
                "v", "", "void"), 178);
    }

    /**
     * Performs the real inflate that the around hook wraps; with the null root that onCreateView
     * passes, the inflated view comes back unattached. It is static and package-visible so
     * InflateInvoker can reach it from the closure.
     */
    static final View inflateLayout(TraceSettingDialog dialog, LayoutInflater inflater, int layoutId, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            int layoutId = R.layout.trace_debug_menu_dialog;
            // Join point for the inflate call: this dialog as caller, the inflater as target, and
            // the boxed layout id plus a null root as arguments.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater, Conversions.intObject(layoutId), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Entry order must match the indices InflateInvoker.run reads: dialog, inflater, boxed
            // id, root, join point; a swap fails with a ClassCastException when the closure runs.
            Object[] closureState = {this, inflater, Conversions.intObject(layoutId), null, joinPoint};
            // The agent receives the closure linked to the join point; when it proceeds,
            // InflateInvoker.run calls inflateLayout, and whatever the agent returns is cast to
            // View.
            return (View) agent.aroundInflate(new InflateInvoker(closureState).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            // Any throwable from the agent, checked ones included, leaves unchanged through
            // rethrow; the throw keyword only ends the method so no return is needed after the
            // catch.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring needs the inflated view, so it waits until onCreateView has returned it.
        setupViews(view);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the hosting activity with the library's dialog style; the title feature has to
        // be requested before content is set, so it is done right at creation.
        Dialog dialog = new Dialog(getActivity(), R.style.trace_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //去掉边框
        Window window = requireDialog().getWindow();
        // requireDialog throws if the fragment has no dialog; if the window is null, the default
        // size and padding stay.
        if (null != window) {
            WindowManager.LayoutParams wp = window.getAttributes();
            // Zero decor padding together with the MATCH_PARENT size below lets the content reach
            // the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            //宽高占满屏幕
            wp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The changed attributes only take effect once written back with setAttributes.
            window.setAttributes(wp);
        }
    }

    /**
     * Each control is set from the current TraceApi value before its listener is attached, and
     * each listener notifies PluginAgent before storing the change.
     */
    private void setupViews(View contentView) {
        //Trace开发环境调试开关
        CheckBox devDebug = contentView.findViewById(R.id.trace_switch_ksh_trace_debug);
        // Checked before the listener exists, so restoring the saved state neither calls
        // setDevDebug nor notifies PluginAgent.
        devDebug.setChecked(TraceApi.getInstance().isDevDebug());
        devDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Join-point shape for this listener's onCheckedChanged, built once when the anonymous
            // class loads.
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                // 匿名类写不出类字面量，借助其中的匿名类取得当前类
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$1",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 72);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is passed as both this-object and target, followed by the button
                // and the boxed checked flag as arguments.
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCompoundButtonCheckedChanged(joinPoint);
                TraceApi.getInstance().setDevDebug(isChecked);
            }
        });

        //Trace数据调试开关
        CheckBox dataDebug = contentView.findViewById(R.id.trace_switch_ksh_trace_data_debug);
        // Same order as the dev switch: state first, listener second.
        dataDebug.setChecked(TraceApi.getInstance().isUploadDebug());
        dataDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                // Same enclosing-class lookup as the dev switch listener; each anonymous listener
                // class keeps its own static part.
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$2",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 82);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCompoundButtonCheckedChanged(joinPoint);
                // Stored on both checking and unchecking, unlike the radio listeners below.
                TraceApi.getInstance().setUploadDebug(isChecked);
            }
        });

        RadioGroup traceChooseEnv = contentView.findViewById(R.id.trace_choose_trace_environment);
        //Trace 正式环境
        RadioButton traceRelease = contentView.findViewById(R.id.trace_trace_release);
        // Trace 开发环境
        RadioButton traceDebug = contentView.findViewById(R.id.trace_trace_debug);
        // Trace 测试环境
        RadioButton traceUat = contentView.findViewById(R.id.trace_trace_uat);
        // The getMaxCacheSize value picks the preselected button: 2 release, 3 debug, 1 uat; any
        // other value leaves all three unchecked.
        int curTraceEnvironment = TraceApi.getInstance().getMaxCacheSize();
        if (curTraceEnvironment == 2) {
            traceRelease.setChecked(true);
        } else if (curTraceEnvironment == 3) {
            traceDebug.setChecked(true);
        } else if (curTraceEnvironment == 1) {
            traceUat.setChecked(true);
        }
        // Each radio listener writes only when isChecked is true, so a button firing with false as
        // it is unchecked leaves the stored environment alone.
        traceRelease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$3",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 118);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCompoundButtonCheckedChanged(joinPoint);
                if (isChecked) {
                    // Release writes 2, the same value that preselects this button above.
                    TraceApi.getInstance().setEnvironment(2);
                }
            }
        });

        traceDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$4",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 126);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCompoundButtonCheckedChanged(joinPoint);
                if (isChecked) {
                    // Debug writes 3, matching its preselection check.
                    TraceApi.getInstance().setEnvironment(3);
                }
            }
        });

        traceUat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$5",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 134);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                PluginAgent.aspectOf().onCompoundButtonCheckedChanged(joinPoint);
                if (isChecked) {
                    // Uat writes 1, matching its preselection check.
                    TraceApi.getInstance().setEnvironment(1);
                }
            }
        });

        // Both text buttons share this fragment's onClick, which tells them apart by view id.
        contentView.findViewById(R.id.trace_tv_trace_clear_cache).setOnClickListener(this);
        contentView.findViewById(R.id.trace_tv_close_dialog).setOnClickListener(this);

        RadioGroup xlogRadioGroup = contentView.findViewById(R.id.trace_choose_xlog_environment);
        int checkId = R.id.trace_xlog_release;
        // A stored xlog value of 0 falls back to the getMaxCacheSize value. Example: stored 0 and
        // fallback 4 selects debug; fallback 3 matches neither 4 nor 6, so release stays selected.
        int curEnvironment = TraceApi.getInstance().getConfig().getXlogEnvironment(getContext());
        if (curEnvironment == 0) {
            curEnvironment = TraceApi.getInstance().getMaxCacheSize();
        }
        if (curEnvironment == 4) {
            checkId = R.id.trace_xlog_debug;
        } else if (curEnvironment == 6) {
            checkId = R.id.trace_xlog_uat;
        }
        // Selected before the listener is attached, so the initial choice does not write the
        // setting back.
        xlogRadioGroup.check(checkId);
        xlogRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart checkedChangedStaticPart = null;

            static {
                initStaticPart();
            }

            private static void initStaticPart() {
                Factory factory = new Factory("TraceSettingDialog.java", new Object() { }.getClass().getEnclosingClass());
                checkedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$6",
                        "android.widget.RadioGroup:int", "group:checkedId", "", "void"), 165);
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                JoinPoint joinPoint = Factory.makeJP(checkedChangedStaticPart, this, this, group, Conversions.intObject(checkedId));
                PluginAgent.aspectOf().onRadioGroupCheckedChanged(joinPoint);
                // Any id other than debug or uat, the release id included, stores 1; 1 is neither
                // 4 nor 6, so it reads back as release through the default branch above.
                int environment = 1;
                if (checkedId == R.id.trace_xlog_debug) {
                    environment = 4;
                } else if (checkedId == R.id.trace_xlog_uat) {
                    environment = 6;
                }
                TraceApi.getInstance().getConfig().setXlogEnvironment(getContext(), environment);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built from the onClick static part with this dialog as this-object and target and the
        // clicked view as the single argument; the agent is told of every click, even ids neither
        // branch handles.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        PluginAgent.aspectOf().onViewClick(joinPoint);
        if (v.getId() == R.id.trace_tv_trace_clear_cache) {
            // The context is registered before dismiss() runs.
            TraceApi.getInstance().setContext(getActivity());
            dismiss();
        } else if (v.getId() == R.id.trace_tv_close_dialog) {
            // The close button only dismisses, without touching TraceApi.
            dismiss();
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at run time, so this cast checks nothing and the original throwable is
        // thrown as is; the RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
