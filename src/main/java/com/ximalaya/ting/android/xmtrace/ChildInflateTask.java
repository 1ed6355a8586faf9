package com.ximalaya.ting.android.xmtrace;

import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.xmlpull.v1.XmlPullParser;

public class ChildInflateTask extends AroundClosure {
   public ChildInflateTask(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots are read by position: two MyLayoutInflater, parser, parent, then JoinPoint. Callers
      // must pack them in this exact order.
      return MyLayoutInflater.inflateParserSelfJoin((MyLayoutInflater)state[0], (MyLayoutInflater)state[1], (XmlPullParser)state[2], (ViewGroup)state[3], (JoinPoint)state[4]);
   }
}
