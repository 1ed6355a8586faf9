/*
 * Replays the stored inflate call state into DiscussionFragment.inflateView when the inflate
 * advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DiscussionFragmentInflateWithHeightClosure extends AroundClosure {
    public DiscussionFragmentInflateWithHeightClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // State holds six entries here: fragment, inflater, boxed layout id, parent, boxed attach
        // flag, join point, unboxed through Conversions.
        return DiscussionFragment.inflateView((DiscussionFragment) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
