package com.ximalaya.kidknowledge.pages.login;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;

// Around-advice closure for a layout inflation with an attach flag in LoginActivity
public class LoginLayoutWithHandlerJoinPoint extends org.a.c.a.a_2 {

    public LoginLayoutWithHandlerJoinPoint(Object[] state) { super(state); }

    @Override
    public java.lang.Object run(java.lang.Object[] args) {
        // Slot order is 0 activity, 1 inflater, 2 boxed layout id, 3 parent, 4 boxed attachToRoot,
        // 5 join point. One more slot than LoginLayoutJoinPoint, so the indices differ.
        Object[] state = this.state;
        LoginActivity loginActivity = (LoginActivity) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        int layoutId = org.a.c.a.e.a(state[2]);
        ViewGroup viewGroup = (ViewGroup) state[3];
        boolean attachToRoot = org.a.c.a.e.h(state[4]);
        c_2 joinPoint = (c_2) state[5];
        return LoginActivity.inflateLoadingLayout(loginActivity, layoutInflater, layoutId, viewGroup, attachToRoot, joinPoint);
    }
}
