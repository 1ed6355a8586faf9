/*
 * Adapts the around-advice protocol to BanListItemViewBinder.inflateView: the constructor keeps
 * the captured call arguments as closure state and run replays them.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BanListItemInflateClosure extends AroundClosure {
    public BanListItemInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Values come from state, not from the run parameter, in the order binder, inflater, boxed
        // layout id, parent, boxed attach flag, join point.
        return BanListItemViewBinder.inflateView((BanListItemViewBinder) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
