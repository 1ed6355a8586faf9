package com.ximalaya.kidknowledge.bean.ListSlides;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/config/v1/listSlides: the banner slides, in display order.
 */
public class ListSlidesBean extends BaseBean {
    public List<ListSideBean> data;

    /** The slides' pictures, one page each, in the order of {@link #data}. */
    public List<String> getBanners() {
        List<String> banners = new ArrayList<>();
        if (data != null) {
            for (ListSideBean slide : data) {
                banners.add(slide.cover);
            }
        }
        return banners;
    }
}
