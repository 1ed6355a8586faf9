/*
 * Adds a data field holding a list of FeedImgWrapper image entries on top of BaseBean.
 */
package com.ximalaya.kidknowledge.bean.common;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.FeedImgWrapper;

import java.util.List;

public class UploadImgsBean extends BaseBean {

    public List<FeedImgWrapper> data;
}
