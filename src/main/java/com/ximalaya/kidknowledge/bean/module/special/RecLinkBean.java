package com.ximalaya.kidknowledge.bean.module.special;

public class RecLinkBean {

    public int type;
    //1:单课程 2：专题 3：课程集合 4：书籍 5：h5地址
    public RecInfoBean item;
}
