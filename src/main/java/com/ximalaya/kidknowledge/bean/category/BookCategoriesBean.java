/*
 * Holds book categories and converts them to the shared BaseCategoriesBean form.
 */
package com.ximalaya.kidknowledge.bean.category;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class BookCategoriesBean extends BaseBean {
    @Nullable
    public List<BookCategory> data;

    /**
     * Returns null when data is null. Otherwise it returns a new list of the same BookCategory
     * objects: three entries give three, and an empty list gives an empty one.
     */
    @Nullable
    public BaseCategoriesBean toBaseCategoriesBean() {
        if (data == null) {
            return null;
        }
        BaseCategoriesBean baseCategoriesBean = new BaseCategoriesBean();
        int size = data.size();
        baseCategoriesBean.data = new ArrayList<>(size);
        // Copies one element at a time because a List<BookCategory> cannot be assigned to a
        // List<BaseCategory>.
        for (int i = 0; i < size; i++) {
            baseCategoriesBean.data.add(data.get(i));
        }
        return baseCategoriesBean;
    }
}
