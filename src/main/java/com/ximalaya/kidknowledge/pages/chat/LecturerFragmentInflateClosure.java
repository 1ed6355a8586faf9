/*
 * Replays the stored inflate call state into LecturerFragment.inflateView when the inflate advice
 * proceeds.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LecturerFragmentInflateClosure extends AroundClosure {
    public LecturerFragmentInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // State holds six entries in the order fragment, inflater, boxed layout id, parent, boxed
        // attach flag, join point.
        return LecturerFragment.inflateView((LecturerFragment) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
