/*
 * BaseBean subclass holding a nullable list of BaseCategory items, the common form that book and
 * course category lists convert to.
 */
package com.ximalaya.kidknowledge.bean.category;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

/**
 * 公共分类
 */
public class BaseCategoriesBean extends BaseBean {
    @Nullable
    public List<BaseCategory> data;
}
