/*
 * Closure that unpacks a six-slot state array and forwards it to MineHeadBinder.inflateLayout.
 * Slot order is fixed: target binder, LayoutInflater, boxed int resource, parent ViewGroup, boxed
 * boolean attachToRoot, then the JoinPoint; Conversions unboxes the two primitives.
 */
package com.ximalaya.account;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateInvoker extends AroundClosure {
  public InflateInvoker(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    MineHeadBinder ajc$this = (MineHeadBinder)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    int resource = Conversions.intValue(state[2]);
    ViewGroup parent = (ViewGroup)state[3];
    boolean attachToRoot = Conversions.booleanValue(state[4]);
    JoinPoint ajc$thisJoinPoint = (JoinPoint)state[5];
    return MineHeadBinder.inflateLayout(ajc$this, inflater, resource, parent, attachToRoot, ajc$thisJoinPoint);
  }
}
