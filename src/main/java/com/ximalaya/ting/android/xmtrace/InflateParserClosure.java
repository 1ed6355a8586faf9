/*
 * Around-closure that MyLayoutInflater's inflate(parser, root) passes to LayoutInflaterAgent;
 * running it inflates on the wrapped inflater.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.xmlpull.v1.XmlPullParser;

public class InflateParserClosure extends AroundClosure {
    public InflateParserClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unpacks the state by position, in the order MyLayoutInflater built it, and calls
        // inflateParserJoin.
        return MyLayoutInflater.inflateParserJoin((MyLayoutInflater) state[0], (LayoutInflater) state[1], (XmlPullParser) state[2], (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
