/*
 * Lets the layout inflater aspect resume the deferred row inflate started in
 * BaseDownloadBatchAdapter.onCreateViewHolder, by unpacking the saved call values and passing them
 * to inflateLayout.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AdapterInflateClosure extends AroundClosure {
    public AdapterInflateClosure(Object[] convertedArgs) { super(convertedArgs); }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; the six state slots must follow the order of the
        // array built in onCreateViewHolder, with the int and boolean unboxed by Conversions.
        Object[] state = (Object[]) this.state;
        BaseDownloadBatchAdapter inst = (BaseDownloadBatchAdapter) state[0];
        return BaseDownloadBatchAdapter.inflateLayout(inst, (LayoutInflater) state[1] , Conversions.intValue(state[2]) , (ViewGroup) state[3] , Conversions.booleanValue(state[4]) , (JoinPoint) state[5]);
    }
}
