/*
 * An AspectJ around closure that, when run, unpacks its captured state and calls
 * LivePlayerView.inflateErrorLayout.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PlayerViewInflateCompactTask extends AroundClosure
{

    public PlayerViewInflateCompactTask(Object args[])
    {
        super(args);
    }

    @Override
    public Object run(Object args[])
    {
        Object state[] = (Object[])this.state;


        // Ignores run's own arguments. The state must hold the view, inflater, boxed int, parent
        // and join point at indices 0 to 4, or a cast fails.
        return LivePlayerView.inflateErrorLayout((LivePlayerView)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], (JoinPoint)state[4]);
    }
}
