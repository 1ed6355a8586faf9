package com.ximalaya.kidknowledge.pages.coursealbum;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;

/**
 * 转发到 ListLessonCategoryFragment.inflateItemLayout 的闭包
 */
public class ListLessonCategoryFragmentInvoker extends org.a.c.a.a_2{
    public ListLessonCategoryFragmentInvoker(Object[] objArr) {
        super(objArr);
    }

    /**
     * The state array must be filled in the parameter order of inflateItemLayout, fragment first
     * and the c_2 value last.
     */
    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        return ListLessonCategoryFragment.inflateItemLayout((ListLessonCategoryFragment) objArr2[0], (LayoutInflater) objArr2[1], org.a.c.a.e.a(objArr2[2]), (ViewGroup) objArr2[3], org.a.c.a.e.h(objArr2[4]), (c_2) objArr2[5]);
    }
}
