/*
 * Holds the arguments of messageToast's resource-id-overload inflate as an AspectJ around closure;
 * run replays them through ToastUtils.inflateMessageText.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that performs the original inflate call
public class MessageTextInflater extends AroundClosure{
    public MessageTextInflater(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The args parameter is not read; the four values stored at construction are cast back to
        // their types.
        return ToastUtils.inflateMessageText((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], (JoinPoint) state[3]);
    }
}
