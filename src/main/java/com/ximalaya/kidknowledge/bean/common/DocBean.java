package com.ximalaya.kidknowledge.bean.common;

import com.ximalaya.kidknowledge.bean.BaseBean;

// 文档类
public class DocBean extends BaseBean {

    /**
     * data : {"article":"string"}
     */

    public DocDataBean data;
}
