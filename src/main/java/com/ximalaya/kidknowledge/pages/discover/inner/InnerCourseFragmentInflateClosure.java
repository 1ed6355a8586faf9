package com.ximalaya.kidknowledge.pages.discover.inner;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InnerCourseFragmentInflateClosure extends a_2 {
    public InnerCourseFragmentInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the state array in the order onCreateView filled it and passes each slot on to
        // InnerCourseFragment.inflateLayout.
        return InnerCourseFragment.inflateLayout((InnerCourseFragment) this.state[0], (LayoutInflater) this.state[1], org.a.c.a.e.a(this.state[2]), (ViewGroup) this.state[3], org.a.c.a.e.h(this.state[4]), (c_2) this.state[5]);
    }
}
