/*
 * Wraps the question-layout inflation as an AspectJ around closure. Its state holds the item view,
 * the inflater, the boxed layout id, the parent, the boxed attach flag and the join point. run
 * unpacks them in that order into ExerciseItemView.inflateItemView.
 */
package com.ximalaya.kidknowledge.pages.exercise.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExerciseItemInflateClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        return ExerciseItemView.inflateItemView((ExerciseItemView) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }

    public ExerciseItemInflateClosure(Object[] objArr) {
        super(objArr);
    }
}
