/*
 * AspectJ around-closure that holds the arguments of one LayoutInflater.inflate call for a search
 * book row and, when run, performs that inflate through SearchBookViewBinder.inflateBookView.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SearchBookInflateClosure extends AroundClosure {
   public SearchBookInflateClosure(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The state order must match the array built in createBookViewHolder: binder, inflater,
      // boxed layout id, parent, boxed attach flag, join point.
      return SearchBookViewBinder.inflateBookView((SearchBookViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
   }
}
