/*
 * Lets the inflate advice proceed into ChatFragment.inflateDialogView by replaying the stored call
 * state.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ChatFragmentInflateClosure extends AroundClosure {
    public ChatFragmentInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Values come from state in the order fragment, inflater, boxed layout id, parent, join
        // point, with no attach flag.
        return ChatFragment.inflateDialogView((ChatFragment) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], (JoinPoint) this.state[4]);
    }
}
