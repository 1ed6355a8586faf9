package com.ximalaya.ting.android.xmtrace;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.xmlpull.v1.XmlPullParser;

public class LayoutInflateTask extends AroundClosure {
   public LayoutInflateTask(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots are read by position: two inflaters, parser, root, slot 4 through e.h, then
      // JoinPoint. Callers must pack them in this order.
      return MyLayoutInflater.inflateParserAttachJoin((MyLayoutInflater)state[0], (LayoutInflater)state[1], (XmlPullParser)state[2], (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
   }
}
