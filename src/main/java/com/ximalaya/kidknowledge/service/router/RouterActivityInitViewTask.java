package com.ximalaya.kidknowledge.service.router;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.a_2;
import org.a.c.a.e;

// Closure that runs the original RouterActivity body for the woven advice
public class RouterActivityInitViewTask extends a_2 {
    public RouterActivityInitViewTask(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        // Arguments come from the captured state, not the run parameter. Slots 0 to 4 must stay in
        // the order inflateAroundBody2 expects.
        Object[] args = this.state;
        Object ret =
            RouterActivity.inflateAroundBody2(
                (RouterActivity) args[0],
                (LayoutInflater) args[1],
                e.a(args[2]),
                (ViewGroup) args[3],
                (c_2) args[4]);
        return ret;
    }
}
