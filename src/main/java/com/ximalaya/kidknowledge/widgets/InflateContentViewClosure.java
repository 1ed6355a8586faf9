/*
 * Lets AspectJ around advice run the real inflate for ChooseVideoPlayListPopupWindow: run reads
 * the window, inflater, layout id, root and join point from state indices 0 to 4.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateContentViewClosure extends AroundClosure {

    public InflateContentViewClosure(Object[] variables) {
        super(variables);
    }

    @Override
    public Object run(Object[] parameters) {
        // The parameters argument is ignored; only the state captured at construction is used.
        final Object[] state = this.state;
        return ChooseVideoPlayListPopupWindow.inflateContentView(
                (ChooseVideoPlayListPopupWindow) state[0],
                (LayoutInflater) state[1],
                Conversions.intValue(state[2]),
                (ViewGroup) state[3],
                (JoinPoint) state[4]
        );
    }
}
