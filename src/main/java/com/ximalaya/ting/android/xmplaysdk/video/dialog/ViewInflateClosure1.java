/*
 * AroundClosure that ignores its run arguments and replays the captured call. It unpacks the
 * five-element state array (adapter, inflater, boxed layout id, root, join point) into
 * SpeedListAdapter.inflateItemView and returns the result.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewInflateClosure1 extends AroundClosure {
    public ViewInflateClosure1(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return SpeedListAdapter.inflateItemView((SpeedListAdapter) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
