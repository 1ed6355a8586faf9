/*
 * Defers a PlayerControllerFullScreen inflate call. The constructor's array becomes the closure
 * state, and run later unpacks it into PlayerControllerFullScreen.inflateView and returns that
 * result.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ around-closure that runs the original inflate call of PlayerControllerFullScreen.
 */
public class PlayerControllerFullScreenCreator extends AroundClosure {
    public PlayerControllerFullScreenCreator(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state order is fixed: controller, inflater, boxed int, parent, join point. run
        // ignores its own args array.
        Object[] state = super.state;
        return PlayerControllerFullScreen.inflateView((PlayerControllerFullScreen)state[0],(LayoutInflater)state[1],Conversions.intValue(state[2]),(ViewGroup)state[3],(JoinPoint)state[4]);
    }
}
