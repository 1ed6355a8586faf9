package com.ximalaya.kidknowledge.pages.studyhistory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.a_2;

/**
 * Callable wrapper that unpacks six captured values into StudyTabBookFragment.inflateTracked.
 */
public class StudyTabBookViewFunction extends a_2 {
    public StudyTabBookViewFunction(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // args is ignored. state holds, in order, the fragment, inflater, a converted value,
        // container, another converted value and c_2.
        Object[] state = this.state;
        return StudyTabBookFragment.inflateTracked((StudyTabBookFragment)state[0], (LayoutInflater)state[1], org.a.c.a.e.a(state[2]), (ViewGroup)state[3], org.a.c.a.e.h(state[4]), (c_2)state[5]);
    }
}
