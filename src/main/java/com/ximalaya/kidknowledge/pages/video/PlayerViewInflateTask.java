/*
 * An AspectJ around closure that, when run, unpacks the array given to its constructor and calls
 * LivePlayerView.inflatePlayerLayout with those values.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.view.LayoutInflater;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PlayerViewInflateTask extends AroundClosure {
    public PlayerViewInflateTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The run arguments are not used. Everything comes from the captured state in the fixed
        // order view, inflater, int, parent, join point; a different order fails a cast.
        Object state[] = (Object[]) this.state;
        LivePlayerView livePlayerView = (LivePlayerView)state[0];
        LayoutInflater inflater = (LayoutInflater)state[1];
        // Conversions.intValue unboxes the stored value back to a primitive int.
        int paramInt = Conversions.intValue(state[2]);
        android.view.ViewGroup viewGroup = (android.view.ViewGroup)state[3];
        JoinPoint joinPoint = (JoinPoint)state[4];
        return LivePlayerView.inflatePlayerLayout(livePlayerView,inflater, paramInt, viewGroup, joinPoint);
    }
}
