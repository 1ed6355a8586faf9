package com.ximalaya.ting.android.xmtrace;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.a_2;
import org.a.c.a.e;
import org.xmlpull.v1.XmlPullParser;

public class LayoutInflateTask extends a_2 {
   public LayoutInflateTask(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots are read by position: two inflaters, parser, root, slot 4 through e.h, then
      // c_2. Callers must pack them in this order.
      return MyLayoutInflater.inflateParserAttachJoin((MyLayoutInflater)state[0], (LayoutInflater)state[1], (XmlPullParser)state[2], (ViewGroup)state[3], e.h(state[4]), (c_2)state[5]);
   }
}
