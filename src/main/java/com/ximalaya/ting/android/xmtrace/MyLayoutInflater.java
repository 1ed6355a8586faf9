/*
 * A LayoutInflater that wraps another inflater and routes each inflate call through
 * LayoutInflaterAgent.aroundInflate. Views inflated from a resource id are then tagged with the
 * layout's entry name under R.id.trace_record_layout_file_id. Each call packs its arguments, plus
 * an AspectJ join point built from a static part made once at class load, into an AroundClosure.
 * The closure's run unpacks that array by index and calls a static *Join method, which does the
 * real inflation. The factory methods return plain inflaters when tracing and debug are both off.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.xmlpull.v1.XmlPullParser;

public class MyLayoutInflater extends LayoutInflater {

    /**
     * One static part per intercepted inflate signature, shared by all instances; the two subclass
     * variants describe calls made on MyLayoutInflater itself.
     */
    private static JoinPoint.StaticPart inflateResourcePointcut = null;
    private static JoinPoint.StaticPart inflateResourceAttachPointcut = null;
    private static JoinPoint.StaticPart inflateParserPointcut = null;
    private static JoinPoint.StaticPart inflateParserAttachPointcut = null;
    private static JoinPoint.StaticPart inflateParserSubclassPointcut = null;
    private static JoinPoint.StaticPart inflateParserAttachSubclassPointcut = null;

    /**
     * The wrapped inflater; the parser overloads inflate through it rather than through this, so
     * they do not re-enter themselves.
     */
    private LayoutInflater delegate;

    static {
        // The static parts must exist before any inflate method passes them to Factory.makeJP.
        initJoinPoints();
    }

    // 创建各个inflate调用点的静态连接点信息
    private static void initJoinPoints() {
        // The signature strings follow the argument order of Factory.makeMethodSig: modifiers,
        // name, declaring type, parameter types and names, exceptions, return type.
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("MyLayoutInflater.java", MyLayoutInflater.class);
        inflateResourcePointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 55);
        inflateResourceAttachPointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 64);
        inflateParserPointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater",
                        "org.xmlpull.v1.XmlPullParser:android.view.ViewGroup", "parser:root", "", "android.view.View"), 79);
        inflateParserAttachPointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater",
                        "org.xmlpull.v1.XmlPullParser:android.view.ViewGroup:boolean", "parser:root:attachToRoot", "",
                        "android.view.View"), 84);
        inflateParserSubclassPointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "com.ximalaya.ting.android.xmtrace.MyLayoutInflater",
                        "org.xmlpull.v1.XmlPullParser:android.view.ViewGroup", "parser:root", "", "android.view.View"), 92);
        inflateParserAttachSubclassPointcut = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "com.ximalaya.ting.android.xmtrace.MyLayoutInflater",
                        "org.xmlpull.v1.XmlPullParser:android.view.ViewGroup:boolean", "parser:root:attachToRoot", "",
                        "android.view.View"), 119);
    }

    public static LayoutInflater from(@NonNull Context context) {
        if (!isTraceEnabled()) {
            return LayoutInflater.from(context);
        }
        return new MyLayoutInflater(LayoutInflater.from(context), context);
    }

    public static LayoutInflater fromView(@NonNull View view) {
        Context context = view.getContext();
        if (!isTraceEnabled()) {
            return LayoutInflater.from(context);
        }
        return new MyLayoutInflater(LayoutInflater.from(context), context);
    }

    /**
     * With tracing off, this returns the context's default inflater rather than the one passed in.
     * With it on, the given inflater is wrapped and keeps its factories through LayoutInflater's
     * copy constructor.
     */
    public static LayoutInflater fromInflater(@NonNull LayoutInflater inflater) {
        if (!isTraceEnabled()) {
            return LayoutInflater.from(inflater.getContext());
        }
        return new MyLayoutInflater(inflater, inflater.getContext());
    }

    /**
     * With tracing on, the context's inflater is wrapped, and InflateResourceClosure receives
     * {inflater, boxed id, root, join point}, which it reads by position. Because that inflater is
     * a MyLayoutInflater, inflateResourceJoin then reaches the inflate(int, ViewGroup) override,
     * so the agent sees the call twice.
     */
    public static View inflateResource(Context context, @LayoutRes int resource, ViewGroup root) throws Throwable {
        if (!isTraceEnabled()) {
            return View.inflate(context, resource, root);
        }
        LayoutInflater delegate = from(context);
        return (View) LayoutInflaterAgent.getInstance().aroundInflate(new InflateResourceClosure(new Object[]{delegate, Conversions.intObject(resource), root, org.aspectj.runtime.reflect.Factory.makeJP(inflateResourcePointcut, null, delegate, Conversions.intObject(resource), root)}).linkClosureAndJoinPoint(16));
    }

    static final View inflateResourceJoin(LayoutInflater delegate, int resource, ViewGroup root, JoinPoint joinPoint) {
        return delegate.inflate(resource, root);
    }

    /**
     * With tracing off, root goes to View.inflate only when attaching, because View.inflate
     * attaches to any non-null root. With attachToRoot false the view comes back detached.
     */
    public static View inflateResourceAttach(Context context, @LayoutRes int resource, ViewGroup root, boolean attachToRoot) throws Throwable {
        if (!isTraceEnabled()) {
            return View.inflate(context, resource, attachToRoot ? root :null);
        }
        LayoutInflater delegate = from(context);
        return (View) LayoutInflaterAgent.getInstance().aroundInflate(new InflateResourceAttachClosure(new Object[]{delegate, Conversions.intObject(resource), root, Conversions.booleanObject(attachToRoot), org.aspectj.runtime.reflect.Factory.makeJP(inflateResourceAttachPointcut, null, delegate, new Object[]{Conversions.intObject(resource), root, Conversions.booleanObject(attachToRoot)})}).linkClosureAndJoinPoint(16));
    }

    static final View inflateResourceAttachJoin(LayoutInflater delegate, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return delegate.inflate(resource, root, attachToRoot);
    }

    /**
     * The original goes to super for its factories and is kept as delegate for the parser
     * overloads.
     */
    protected MyLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
        this.delegate = original;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return fromInflater(delegate.cloneInContext(newContext));
    }

    static final View inflateParserJoin(MyLayoutInflater inflater, LayoutInflater delegate, XmlPullParser parser, ViewGroup root, JoinPoint joinPoint) {
        return delegate.inflate(parser, root);
    }

    @Override
    public View inflate(XmlPullParser parser, @Nullable ViewGroup root) {
        try {
            LayoutInflater delegate;
            delegate = this.delegate;
            // The state goes to InflateParserClosure, whose run calls inflateParserJoin and so
            // inflates on the delegate, not through this override again.
            return (View) LayoutInflaterAgent.getInstance().aroundInflate(new InflateParserClosure(new Object[]{this, delegate, parser, root, org.aspectj.runtime.reflect.Factory.makeJP(inflateParserPointcut, this, delegate, parser, root)}).linkClosureAndJoinPoint(4112));
        } catch (Throwable th) {
            // Any Throwable from the agent is rethrown unchanged, checked ones included, although
            // this override cannot declare them.
            throw rethrow(th);
        }
    }

    static final View inflateParserAttachJoin(MyLayoutInflater inflater, LayoutInflater delegate, XmlPullParser parser, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return delegate.inflate(parser, root, attachToRoot);
    }

    @Override
    public View inflate(XmlPullParser parser, @Nullable ViewGroup root, boolean attachToRoot) {
        try {
            LayoutInflater delegate;
            delegate = this.delegate;
            // Follows the same pattern, with the attach flag boxed into the state of a
            // LayoutInflateTask closure.
            return (View) LayoutInflaterAgent.getInstance().aroundInflate(new LayoutInflateTask(new Object[]{this, delegate, parser, root, Conversions.booleanObject(attachToRoot), org.aspectj.runtime.reflect.Factory.makeJP(inflateParserAttachPointcut, this, delegate, new Object[]{parser, root, Conversions.booleanObject(attachToRoot)})}).linkClosureAndJoinPoint(4112));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * This join inflates on a MyLayoutInflater rather than the wrapped inflater, so the call
     * enters this class's parser override.
     */
    static final View inflateParserSelfJoin(MyLayoutInflater inflater, MyLayoutInflater delegate, XmlPullParser parser, ViewGroup root, JoinPoint joinPoint) {
        return delegate.inflate(parser, root);
    }

    @Override
    public View inflate(@LayoutRes int resource, @Nullable ViewGroup root) {
        try {
            XmlResourceParser layout = null;
            try {
                MyLayoutInflater delegate;
                View v = null;
                delegate = this;
                // The layout is parsed here so the resulting view can be tagged afterwards. The
                // parser, this instance as delegate, and a join point go to a ChildInflateTask
                // closure.
                layout = getContext().getResources().getLayout(resource);
                v = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ChildInflateTask(new Object[]{this, delegate, layout, root, org.aspectj.runtime.reflect.Factory.makeJP(inflateParserSubclassPointcut, this, delegate, layout, root)}).linkClosureAndJoinPoint(4112));
                // With no root, the returned view gets the tag. With a root, the tag goes on
                // root's last child, where an attaching inflate appends the new view; for example,
                // a root holding 3 children before the call gets it at index 3.
                if(root ==  null){
                    v.setTag(R.id.trace_record_layout_file_id, getLayoutEntryName(getContext(), resource));
                    layout.close();
                    return v;
                }else {
                    root.getChildAt(root.getChildCount()-1).setTag(R.id.trace_record_layout_file_id, getLayoutEntryName(getContext(), resource));
                }
                layout.close();
                return v;
            } catch (Exception e) {
                if (layout != null) {
                    layout.close();
                }
                return super.inflate(resource, root);
            }

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    static final View inflateParserSelfAttachJoin(MyLayoutInflater inflater, MyLayoutInflater delegate, XmlPullParser parser, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return delegate.inflate(parser, root, attachToRoot);
    }

    @Override
    public View inflate(@LayoutRes int resource, @Nullable ViewGroup root, boolean attachToRoot) {
        try {
            XmlResourceParser layout = null;
            try {
                MyLayoutInflater delegate;
                View v = null;
                delegate = this;
                layout = getContext().getResources().getLayout(resource);
                // The run of InflateParserAttachClosure calls inflateParserSelfAttachJoin, which
                // calls this instance's parser overload. The call therefore passes through the
                // agent here and again there before it reaches the wrapped inflater.
                v = (View) LayoutInflaterAgent.getInstance().aroundInflate(new InflateParserAttachClosure(new Object[]{this, delegate, layout, root, Conversions.booleanObject(attachToRoot), org.aspectj.runtime.reflect.Factory.makeJP(inflateParserAttachSubclassPointcut, this, delegate, new Object[]{layout, root, Conversions.booleanObject(attachToRoot)})}).linkClosureAndJoinPoint(4112));
                // Root's last child is tagged only when the view was attached. Otherwise the
                // returned view is the inflated view itself, for example a list item inflated with
                // attachToRoot false.
                if (root != null && attachToRoot == true) {
                    root.getChildAt(root.getChildCount() - 1).setTag(R.id.trace_record_layout_file_id, getLayoutEntryName(getContext(), resource));
                } else {
                    v.setTag(R.id.trace_record_layout_file_id, getLayoutEntryName(getContext(), resource));
                    layout.close();
                    return v;
                }
                layout.close();
                return v;
            } catch (Exception e) {
                if (layout != null) {
                    layout.close();
                }
                return super.inflate(resource, root, attachToRoot);
            }

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the layout's resource entry name; if the lookup fails, the error is logged and an
     * empty name is returned.
     */
    private String getLayoutEntryName(Context ctx, int resource) {
        String name = "";
        try {
            name = ctx.getResources().getResourceEntryName(resource);
        } catch (Exception ex) {
            ViewTraceUtils.logError(ex);
        }
        return name;
    }

    /**
     * A null TraceApi counts as disabled, and debug mode alone is enough to turn interception on.
     */
    private static boolean isTraceEnabled() {
        TraceApi api = TraceApi.getInstance();
        if (api == null) {
            return false;
        }
        return api.isDebug() || api.isTracing();
    }

    // 不声明受检异常地重新抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to a type parameter that a throw statement infers as RuntimeException lets
        // checked exceptions escape. The method never returns normally, and its return type lets
        // callers write throw rethrow(th) with no return after it.
        throw (T) th;
    }
}
