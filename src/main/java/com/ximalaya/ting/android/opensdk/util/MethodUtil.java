/*
 * Calls a public method by name through reflection, either on an object or statically on a class.
 * Both the argument array and the type array go through BaseUtil.nullToEmpty before lookup. Lookup
 * uses getMethod, so only public methods, including inherited ones, can be reached.
 */
package com.ximalaya.ting.android.opensdk.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodUtil {

    public static Object	invokeMethod(		Object object,
                                             String methodName,
                                             Object[] parameterArgs,
                                             Class<?>[] parameterTypes ) throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {

        parameterTypes = BaseUtil.nullToEmpty( parameterTypes );
        parameterArgs = BaseUtil.nullToEmpty( parameterArgs );
        // The parameter types choose among overloads. getMethod throws NoSuchMethodException
        // itself when nothing matches. An exception thrown inside the called method reaches the
        // caller wrapped in InvocationTargetException.
        Method method = object.getClass().getMethod( methodName, parameterTypes );
        if ( method != null ) {
            return method.invoke( object, parameterArgs );
        } else {
            throw new NoSuchMethodException( "No such accessible method: " +
                    methodName + "() on object: " +
                    object.getClass().getName() );
        }
    }

    public static Object	invokeStaticMethod(		Class clazz,
                                                    String methodName,
                                                    Object[] parameterArgs,
                                                    Class<?>[] parameterTypes ) throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {
        // A null class returns null rather than throwing, so the caller cannot tell this case from
        // a method that returned null.
        if ( clazz == null)
            return null;

        parameterTypes = BaseUtil.nullToEmpty( parameterTypes );
        parameterArgs = BaseUtil.nullToEmpty( parameterArgs );
        Method method = clazz.getMethod( methodName, parameterTypes );
        if ( method != null ) {
            // The receiver is null, so the method found must be static; Method.invoke throws
            // NullPointerException for an instance method.
            return method.invoke( null, parameterArgs );
        } else {
            throw new NoSuchMethodException( "No such accessible method: " +
                    methodName + "() on object: " +
                    clazz.getName() );
        }
    }
}
