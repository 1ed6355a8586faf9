/*
 * Holds the arguments of an intercepted LayoutInflater.inflate call as AspectJ closure state, so
 * around-advice can proceed to the real inflation; run unpacks the six slots in the order
 * createViewHolder fills them and calls inflateItemView.
 */
package com.ximalaya.kidknowledge.pages.audioplay.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateClosure extends AroundClosure {
    public InflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return PlayListItemViewBinder.inflateItemView(((PlayListItemViewBinder)state[0]),((LayoutInflater)state[1]),Conversions.intValue(state[2]),((ViewGroup)state[3]),Conversions.booleanValue(state[4]),((JoinPoint)state[5]));
    }
}
