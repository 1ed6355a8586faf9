/*
 * Holds course categories and converts them to the shared BaseCategoriesBean form.
 */
package com.ximalaya.kidknowledge.bean.category;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoriesBean extends BaseBean {
    public List<CourseCategory> data;

    @Nullable
    public BaseCategoriesBean toBaseCategoriesBean() {
        if (data == null) {
            return null;
        }
        BaseCategoriesBean baseCategoriesBean = new BaseCategoriesBean();
        int size = data.size();
        baseCategoriesBean.data = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            baseCategoriesBean.data.add(data.get(i));
        }
        return baseCategoriesBean;
    }
}
