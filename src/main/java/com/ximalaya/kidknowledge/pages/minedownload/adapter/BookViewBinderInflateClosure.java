/*
 * Lets the layout inflater aspect resume the deferred book-row inflate, by unpacking the values
 * saved in inflateViewHolder and passing them to BookDownloadViewBinder.inflateLayout.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BookViewBinderInflateClosure extends AroundClosure {
    public BookViewBinderInflateClosure(Object[] convertedArgs) { super(convertedArgs); }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; the state slots must follow the order of the array
        // built in inflateViewHolder.
        Object[] state = (Object[]) this.state;
        BookDownloadViewBinder inst = (BookDownloadViewBinder) state[0];
        return BookDownloadViewBinder.inflateLayout(inst, (LayoutInflater) state[1] , Conversions.intValue(state[2]) , (ViewGroup) state[3] , Conversions.booleanValue(state[4]) , (JoinPoint) state[5]);
    }
}
