/*
 * An AspectJ AroundClosure. Its run ignores its arguments and calls VideoController.inflateLayout
 * with the six values captured in state: the controller, the LayoutInflater, an int, the parent
 * ViewGroup, a boolean and the JoinPoint. The int and boolean are unboxed through Conversions, so
 * the array must keep this order and these types or the casts fail.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// 切面织入时回调 VideoController 原方法的闭包
public class VideoControllerTask extends AroundClosure {
    public VideoControllerTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return VideoController.inflateLayout((VideoController) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
