/*
 * AspectJ around-closure holding the arguments of one inflate call for a search module's bottom
 * row, and running it through SearchModuleBottomViewBinder.inflateBottomView.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SearchModuleBottomInflateClosure extends AroundClosure {
   public SearchModuleBottomInflateClosure(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The state is unpacked in the same order createBottomViewHolder stores it, and the run
      // arguments are ignored.
      return SearchModuleBottomViewBinder.inflateBottomView((SearchModuleBottomViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
   }
}
