/*
 * Wraps the inflation of one resolution list row so LayoutInflaterAgent's advice can surround it;
 * when the advice proceeds, run casts the state array and calls
 * ResolutionListAdapter.inflateItemView.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResolutionItemInflateClosure extends AroundClosure {

    public ResolutionItemInflateClosure(Object[] v) {
        super(v);
    }

    @Override
    public  Object run(Object[] args) {
        // Entries are read by index, so the adapter must build the array as adapter, inflater,
        // boxed id, root, join point.
        Object[] state = this.state;
        return ResolutionListAdapter.inflateItemView((ResolutionListAdapter)state[0],(LayoutInflater) state[1],
            Conversions.intValue(state[2]), (ViewGroup)state[3],( JoinPoint)
            state[4]);
    }

}
