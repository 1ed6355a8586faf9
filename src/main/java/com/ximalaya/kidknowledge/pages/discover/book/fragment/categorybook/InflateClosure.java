/*
 * Carries the arguments of one layout inflate call through the inflater aspect. run unpacks them
 * in the order fragment, inflater, boxed layout id, container, boxed attach flag and join point,
 * then calls CategoryBookFragment.inflateLayout.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateClosure extends AroundClosure {
  public InflateClosure(Object[] closureState) {
    super(closureState);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    return CategoryBookFragment.inflateLayout((CategoryBookFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
  }
}
