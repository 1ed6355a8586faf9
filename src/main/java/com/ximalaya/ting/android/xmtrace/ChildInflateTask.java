package com.ximalaya.ting.android.xmtrace;

import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.a_2;
import org.xmlpull.v1.XmlPullParser;

public class ChildInflateTask extends a_2 {
   public ChildInflateTask(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots are read by position: two MyLayoutInflater, parser, parent, then c_2. Callers
      // must pack them in this exact order.
      return MyLayoutInflater.inflateParserSelfJoin((MyLayoutInflater)state[0], (MyLayoutInflater)state[1], (XmlPullParser)state[2], (ViewGroup)state[3], (c_2)state[4]);
   }
}
