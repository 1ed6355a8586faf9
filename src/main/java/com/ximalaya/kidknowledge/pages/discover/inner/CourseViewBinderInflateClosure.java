package com.ximalaya.kidknowledge.pages.discover.inner;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.a_2;

public class CourseViewBinderInflateClosure extends a_2 {
    public CourseViewBinderInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the state array in the order createViewHolder filled it and passes each slot on to
        // CourseViewBinder.inflateItem.
        return CourseViewBinder.inflateItem((CourseViewBinder) this.state[0], (LayoutInflater) this.state[1], org.a.c.a.e.a(this.state[2]), (ViewGroup) this.state[3], org.a.c.a.e.h(this.state[4]), (c_2) this.state[5]);
    }
}
