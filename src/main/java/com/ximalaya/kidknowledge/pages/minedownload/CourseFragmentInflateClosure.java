/*
 * Lets the layout inflater aspect resume a deferred inflate for MineDownloadCourseFragment: the
 * captured call values become the closure state, and run forwards them to the fragment's static
 * inflateView.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CourseFragmentInflateClosure extends AroundClosure {
    public CourseFragmentInflateClosure(Object[] convertedArgs) { super(convertedArgs); }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; state holds instance, inflater, boxed layout id,
        // root, boxed attachToRoot and join point at fixed indexes, unboxed by Conversions.
        Object[] state = (Object[]) this.state;
        MineDownloadCourseFragment inst = (MineDownloadCourseFragment) state[0];
        return MineDownloadCourseFragment.inflateView(inst, (LayoutInflater) state[1] , Conversions.intValue(state[2]) , (ViewGroup) state[3] , Conversions.booleanValue(state[4]) , (JoinPoint) state[5]);
    }
}
