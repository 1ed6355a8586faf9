/*
 * Around-closure that MyLayoutInflater's resource-id inflate with attachToRoot hands to
 * LayoutInflaterAgent; running it resumes the intercepted inflation.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.xmlpull.v1.XmlPullParser;

public class InflateParserAttachClosure extends AroundClosure {
    public InflateParserAttachClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order is fixed by the creating call: wrapper, delegate, parser, root, boxed
        // attach flag, join point.
        return MyLayoutInflater.inflateParserSelfAttachJoin((MyLayoutInflater) state[0], (MyLayoutInflater) state[1], (XmlPullParser) state[2], (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
