/*
 * Defines the two roles of the collections list. The presenter loads pages, cancels entries and
 * holds the page number and type. The view shows results, reacts to a cancel and reports whether
 * it is loading.
 */
package com.ximalaya.kidknowledge.pages.collections;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;

import java.util.List;

public interface CollectionContract {
    interface View2  extends LoadingView<Presenter> {
        void showCollections(List<CollectionBean.DataListBean> collects, int total);
        void onCancelled();
        boolean isLoading();
    }
    interface Presenter extends com.ximalaya.kidknowledge.Presenter {
        /**
         * oldTotal goes into the list request along with the page number and size, and zero marks
         * a fresh load that may show the loading indicator.
         */
        void loadCollections(int oldTotal);
        void cancelCollect(long trackId, int bookType);
        void setPageNum(int pageNum);
        void setCollectType(int readBook);
    }
}
