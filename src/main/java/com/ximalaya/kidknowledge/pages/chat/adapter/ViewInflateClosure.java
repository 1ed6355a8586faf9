/*
 * Carries one inflate call's arguments for LayoutInflaterAgent.aroundInflate; run unpacks them and
 * calls BaseHolderAdapter.inflateView.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewInflateClosure extends AroundClosure {
    public ViewInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return BaseHolderAdapter.inflateView((BaseHolderAdapter) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
