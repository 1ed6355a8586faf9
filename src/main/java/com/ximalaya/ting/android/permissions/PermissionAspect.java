/*
 * An AspectJ around advice that intercepts every method annotated with Permissions. On Android 6.0
 * and later it searches for an Activity in the target, then in the arguments, then in the target's
 * declared fields, and asks PermissionHelper whether all listed permissions are held. If they are,
 * the method runs at once. Otherwise a PendingRequest goes to PermissionHelper and the caller gets
 * null. The PendingRequest later either resumes the method or reports the result to the target, if
 * the target implements PermissionResultListener.
 */
package com.ximalaya.ting.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PermissionAspect {

    /**
     * Set by the static block. It stays null if createInstance threw, and initError then holds the
     * cause.
     */
    public static PermissionAspect instance = null;

    private static Throwable initError;

    static {//在类里创建实例
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    /**
     * 提供方法获取实例
     */
    public static PermissionAspect getInstance() {
        if (instance == null) {
            // Throws with the recorded initialization error as cause, instead of returning null.
            throw new NoAspectBoundException("com.ximalaya.ting.android.permissions.PermissionAspectJ", initError);
        } else {
            return instance;
        }
    }

    /**
     * 提供方法给代码中调用
     */
    public static Object proceed(ProceedingJoinPoint ignoredJoinPoint, Object[] ignoredArgs) throws Throwable {
        return proceedJoinPoint(ignoredJoinPoint, ignoredArgs);
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    private static void createInstance() {//创建单例
        instance = new PermissionAspect();
    }

    /**
     * 定义一个切点，其包含的所有切面都是 PermissionAspect 切面类定义范围内的
     * 如此来校验哪些方法可以进行 @Permissions 注解切面注入
     */
    @Around(value = "execution(@com.ximalaya.ting.android.permissions.Permissions * *(..)) && @annotation(permissions)")
    public Object checkPermission(ProceedingJoinPoint joinPoint, Permissions permissions)
            throws Throwable {
        //获取传入方法的参数
        Object[] args = joinPoint.getArgs();
        //6.0 之前得版本不需要处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 runtime permission requests do not exist, so the method runs with its
            // original arguments.
            return proceed(joinPoint, args); //直接继续原有的方法执行
        }
        //拿到调用权限申请的对象
        Object targetContext = joinPoint.getTarget();
        //因为需要调用 ActivityCompat 的 requestPermissions 进行权限申请，所以需要拿到 Activity 上下文引用
        Activity currentActivity = findActivity(targetContext);
        //如果传入对象不包含 Activity 的信息，那么在传入参数中去找
        if (currentActivity == null && args != null) {
            // Stops at the first argument that yields a non-null Activity. A Fragment that is not
            // attached yields null, and the search goes on.
            for (Object arg : args) {
                currentActivity = findActivity(arg);
                if (currentActivity != null) {
                    break;
                }
            }
        }
        //如果没有在参数中找到Activity，那么把所有属性取出来一一判断
        if (currentActivity == null) {
            // Only fields declared on the target's own class are searched, and setAccessible
            // allows reading private ones. A non-null target is needed: for a static method
            // getTarget() returns null, and getClass() throws NullPointerException.
            Field[] fields = targetContext.getClass().getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    Object value = field.get(targetContext);
                    currentActivity = findActivity(value);
                    if (currentActivity != null) {
                        break;
                    }
                }
            }
        }
        //如果没找到 Activity 引用，那么只能抛出异常告知对象
        if (currentActivity == null) {
            // Reached when no Activity was found anywhere. The intercepted method does not run.
            throw new NullPointerException("cannot get activity");
        } else {
            //检查当前对象是否需要进行权限申请
            boolean hasPermission = PermissionHelper.hasPermissions(currentActivity, permissions.permissions());
            if (hasPermission) {
                return proceed(joinPoint, args); //不需要申请权限，直接执行原始逻辑
            } else {
                // The target gets results only if it implements PermissionResultListener;
                // instanceof already rules out null.
                PermissionResultListener permissionResultListener = (targetContext != null && targetContext instanceof PermissionResultListener) ? (PermissionResultListener) targetContext : null;
                // When needJoinPoint or required is set, the join point is kept so that onGranted
                // can resume the method. Otherwise only the listener hears about the result. For
                // example, with both flags false and a listener target, a grant calls
                // onPermissionResult(requestCode, PERMISSION_GRANTED, args).
                PendingRequest pendingTask = permissions.needJoinPoint() || permissions.required() ? new PendingRequest(permissions.requestCode(), permissionResultListener, joinPoint, args) : new PendingRequest(permissions.requestCode(), permissionResultListener, args);
                // 执行权限申请事件
                PermissionHelper.requestPermissions(currentActivity, permissions.requestCode(), permissions.permissions(), pendingTask);
                // The caller gets null right away. With needJoinPoint or required, the method body runs later
                // from onGranted and its return value is discarded.
                return null;
            }
        }
    }

    /**
     * Passing args to proceed keeps the intercepted call's arguments. With null args the
     * no-argument proceed is used.
     */
    private static Object proceedJoinPoint(ProceedingJoinPoint ignoredJoinPoint, Object[] ignoredArgs) throws Throwable {
        if (ignoredArgs != null) {
            return ignoredJoinPoint.proceed(ignoredArgs);
        } else {
            return ignoredJoinPoint.proceed();
        }
    }

    //从 Activity 或 Fragment 中取出 Activity
    public Activity findActivity(Object value) {
        // Handles both framework and AndroidX Fragments through getActivity, which returns null
        // for a Fragment that is not attached. Any other value gives null.
        if (value instanceof Activity) {
            return (Activity) value;
        } else if (value instanceof Fragment) {
            return ((Fragment) value).getActivity();
        } else if (value instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) value).getActivity();
        } else {
            return null;
        }
    }

    /**
     * Holds one deferred request. PermissionHelper calls onGranted or onDenied on it once the
     * system reports the result.
     */
    public static class PendingRequest implements PermissionHelper.PermissionCallback {

        private int requestCode;

        private Object[] args;

        private PermissionResultListener callback;

        private ProceedingJoinPoint joinPoint;

        public PendingRequest(int requestCode, PermissionResultListener callback, Object[] args) {
            this(requestCode, callback, null, args);
        }

        public PendingRequest(int requestCode, PermissionResultListener callback, ProceedingJoinPoint joinPoint, Object[] args) {
            this.requestCode = requestCode;
            this.callback = callback;
            this.joinPoint = joinPoint;
            this.args = args;
        }

        @Override
        public void onGranted() {
            // When a join point is kept, a grant resumes the method and the listener is not
            // called. Any exception from the resumed method is printed and swallowed, because the
            // original call has already returned null.
            if (joinPoint != null) { //有些任务需要在获取到权限之后执行，如AOP
                try {
                    proceedJoinPoint(joinPoint, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (callback != null) { //通知权限申请结果
                callback.onPermissionResult(requestCode, PackageManager.PERMISSION_GRANTED, args);
            }
        }

        @Override
        public void onDenied() {
            // A denial always goes to the listener, whether or not a join point was kept. So with
            // required set, the method simply does not run.
            if (callback != null) {
                callback.onPermissionResult(requestCode, PackageManager.PERMISSION_DENIED, args);
            }
        }

    }

}
