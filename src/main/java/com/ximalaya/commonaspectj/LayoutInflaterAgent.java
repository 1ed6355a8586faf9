/*
 * Aspect that wraps public View-returning LayoutInflater.inflate calls made outside
 * androidx.fragment code, times each with SystemClock.uptimeMillis, tags the result with its
 * layout id and reports it to InflateListenerRegistry. One instance is built in the static block;
 * aspectOf and getInstance return it or throw NoAspectBoundException carrying any construction
 * failure.
 */
package com.ximalaya.commonaspectj;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LayoutInflaterAgent {

	public static LayoutInflaterAgent instance = null;
	private static Throwable initFailure = null;
	
	static {
		// Catching Throwable keeps class initialization from failing; the saved error surfaces
		// later as the cause in getInstance.
		try {
			createInstance();
		} catch (Throwable e) {
			initFailure = e;
		}
	}
	public static LayoutInflaterAgent getInstance() {
		if(instance==null){
            throw new NoAspectBoundException("com.ximalaya.commonaspectj.LayoutInflaterAgent", initFailure);
		}
		return instance;
	}
	
	public static LayoutInflaterAgent aspectOf() {
		return getInstance();
	}

	public static boolean hasAspect() {
		return instance != null;
	}

	public static boolean isInstanceCreated() {
		return instance!=null;
	}
	
	private static void createInstance() {
		instance = new LayoutInflaterAgent();
	}


    String tag = "LayoutInflaterAgent";

    @Around("call(public android.view.View android.view.LayoutInflater+.inflate(..))" +
            " && target(android.view.LayoutInflater)" +
            " && !within(androidx.fragment..*)")
    public Object aroundInflate(ProceedingJoinPoint joinPoint) throws Throwable {

        try {
            long start = SystemClock.uptimeMillis();
            Object objView = joinPoint.proceed(joinPoint.getArgs());
            View v = null;
            int layoutId = 0;
            if (objView instanceof View) {
                v = (View) objView;
                // Only inflate overloads whose first argument is a layout resource id supply an
                // Integer; parser-based calls leave layoutId at 0, so the view is returned
                // untagged and no listener is told.
                if (joinPoint.getArgs() != null && joinPoint.getArgs().length > 0) {
                    Object obj = joinPoint.getArgs()[0];
                    if (obj instanceof Integer) {
                        layoutId = (Integer) obj;

                    }
                }
            }

            if (v != null && layoutId != 0) {
                v.setTag(R.id.common_key_mark_inflate_layout_name, layoutId);
                InflateListenerRegistry.notifyInflated(v, layoutId, SystemClock.uptimeMillis() - start);
            }

            return objView;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
