package com.ximalaya.commonaspectj;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Pre-woven inflate aspect: the woven call sites hand it each LayoutInflater.inflate join point; it
 * runs the inflate through LayoutInflaterAgent, which tags the view with its layout id.
 */
@Aspect
public class InflateAspect {

    private static InflateAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$perSingletonInstance = new InflateAspect();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public static InflateAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.ximalaya.commonaspectj.InflateAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Around("call(public android.view.View android.view.LayoutInflater+.inflate(..))")
    public Object aroundInflate(ProceedingJoinPoint joinPoint) throws Throwable {
        return LayoutInflaterAgent.getInstance().aroundInflate(joinPoint);
    }
}
