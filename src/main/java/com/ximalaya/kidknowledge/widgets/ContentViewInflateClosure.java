/*
 * Unpacks the state array of an AspectJ around closure and forwards its five entries, in index
 * order 0 to 4, to ClassContentView.inflateItem, returning the inflated view.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentViewInflateClosure extends AroundClosure {

    public ContentViewInflateClosure(Object[] variables) {
        super(variables);
    }

    @Override
    public Object run(Object[] parameters) {
        final Object[] state = this.state;
        return ClassContentView.inflateItem((ClassContentView) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
