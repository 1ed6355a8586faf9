/*
 * A total count with one page of UserInfo entries, Serializable so it can travel inside
 * CourseBean's parcel.
 */
package com.ximalaya.kidknowledge.bean.course;

import com.ximalaya.kidknowledge.bean.user.UserInfo;

import java.io.Serializable;
import java.util.List;

public class PraiseList implements Serializable{

    public int totalCount;
    public List<UserInfo> dataList;


}
