/*
 * Carries a layout inflation in LoginActivity forward to LoginActivity.inflateServiceLayout when
 * AspectJ around-advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around-advice closure for a layout inflation in LoginActivity
public class LoginLayoutJoinPoint extends AroundClosure {

    public LoginLayoutJoinPoint(Object[] state) {
        super(state);
    }

    @Override
    public java.lang.Object run(java.lang.Object[] args) {
        // The args array is ignored. State must hold the activity, inflater, boxed layout id,
        // parent and join point in exactly that order.
        Object[] state = this.state;
        LoginActivity loginActivity = (LoginActivity) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        int layoutId = Conversions.intValue(state[2]);
        ViewGroup viewGroup = (ViewGroup) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return LoginActivity.inflateServiceLayout(loginActivity, layoutInflater, layoutId, viewGroup, joinPoint);
    }
}
