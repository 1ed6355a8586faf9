package com.ximalaya.kidknowledge.pages.audioplay;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.a.b.c_2;
import org.a.c.a.e;

// AspectJ 织入的 around 闭包，转调 AudioPlayFragment 中的原方法
public class AudioPlayFragmentCreator extends org.a.c.a.a_2 {

	public AudioPlayFragmentCreator(Object[] args){ super(args); } @Override
	public Object run(Object[] args){ Object[] state = this.state; return AudioPlayFragment.createFragment(
 (AudioPlayFragment) state[0] ,  (LayoutInflater) state[1] , e.a(
 state[2] ) ,  (ViewGroup) state[3] , e.h(
 state[4] ) ,  (c_2) state[5] ); }
}
