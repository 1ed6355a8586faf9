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
    public ListLessonCategoryFragmentInvoker(Object[] objArr) {
        super(objArr);
    }

    /**
     * The state array must be filled in the parameter order of inflateItemLayout, fragment first
     * and the JoinPoint last.
     */
    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        return ListLessonCategoryFragment.inflateItemLayout((ListLessonCategoryFragment) objArr2[0], (LayoutInflater) objArr2[1], Conversions.intValue(objArr2[2]), (ViewGroup) objArr2[3], Conversions.booleanValue(objArr2[4]), (JoinPoint) objArr2[5]);
    }
}
