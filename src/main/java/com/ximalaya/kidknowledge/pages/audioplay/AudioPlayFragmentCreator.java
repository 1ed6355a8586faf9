/*
 * run unpacks the six captured state slots into typed arguments and returns the result of the
 * six-argument AudioPlayFragment.createFragment.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ 织入的 around 闭包，转调 AudioPlayFragment 中的原方法
public class AudioPlayFragmentCreator extends AroundClosure {

	/**
	 * Slots 2 and 4 are unboxed to int and boolean through Conversions; the slot order must match
	 * createFragment's parameters.
	 */
	public AudioPlayFragmentCreator(Object[] args){ super(args); } @Override
	public Object run(Object[] args){ Object[] state = this.state; return AudioPlayFragment.createFragment(
 (AudioPlayFragment) state[0] ,  (LayoutInflater) state[1] , Conversions.intValue(
 state[2] ) ,  (ViewGroup) state[3] , Conversions.booleanValue(
 state[4] ) ,  (JoinPoint) state[5] ); }
}
