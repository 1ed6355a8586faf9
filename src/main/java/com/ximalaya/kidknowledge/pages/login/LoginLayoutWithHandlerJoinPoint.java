/*
 * Plays the same role as LoginLayoutJoinPoint, but proceeds to LoginActivity.inflateLoadingLayout
 * and also carries an attachToRoot flag.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around-advice closure for a layout inflation with an attach flag in LoginActivity
public class LoginLayoutWithHandlerJoinPoint extends AroundClosure {

    public LoginLayoutWithHandlerJoinPoint(Object[] state) { super(state); }

    @Override
    public java.lang.Object run(java.lang.Object[] args) {
        // Ignores args and reads six state slots in a fixed order: activity, inflater, boxed
        // layout id, parent, boxed attachToRoot, join point. A different order fails in the casts
        // or conversions.
        Object[] state = this.state;
        LoginActivity loginActivity = (LoginActivity) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        int layoutId = Conversions.intValue(state[2]);
        ViewGroup viewGroup = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        return LoginActivity.inflateLoadingLayout(loginActivity, layoutInflater, layoutId, viewGroup, attachToRoot, joinPoint);
    }
}
