/*
 * Replays the stored inflate call state into UserListPopupWindow.inflateLayout when the inflate
 * advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserListPopupInflateClosure extends AroundClosure {
    public UserListPopupInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Order matches the args array built in the UserListPopupWindow constructor: popup,
        // inflater, boxed layout id, null root, join point.
        return UserListPopupWindow.inflateLayout((UserListPopupWindow) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], (JoinPoint) this.state[4]);
    }
}
