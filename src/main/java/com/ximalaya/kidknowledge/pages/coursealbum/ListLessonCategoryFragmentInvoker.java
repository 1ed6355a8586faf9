package com.ximalaya.kidknowledge.pages.coursealbum;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * 转发到 ListLessonCategoryFragment.inflateItemLayout 的闭包
 */
public class ListLessonCategoryFragmentInvoker extends AroundClosure {
    public ListLessonCategoryFragmentInvoker(Object[] state) {
        super(state);
    }

    /**
     * The state array must be filled in the parameter order of inflateItemLayout, fragment first
     * and the JoinPoint last.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return ListLessonCategoryFragment.inflateItemLayout((ListLessonCategoryFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
