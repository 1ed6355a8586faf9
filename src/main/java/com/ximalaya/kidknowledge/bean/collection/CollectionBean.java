package com.ximalaya.kidknowledge.bean.collection;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

/**
 * /api/collect/v1/listCollects: one page of the user's collections.
 */
public class CollectionBean extends BaseBean {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public int totalCount;
        public List<DataListBean> dataList;

        public int getTotalCount() {
            return totalCount;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }
    }

    public static class DataListBean {
        public int type;
        public Item item;

        public int getType() {
            return type;
        }

        public Item getItem() {
            return item;
        }
    }

    public static class Item {
        public long courseId;
        public long bookId;
        public long listId;
        public String title;
        public String subTitle;
        public String cover;
        public String smallCover;
        public String rectCover;
        public long lastUpdate;
        public long playCount;
        public double progress;
        public int remindCount;
        public int shelfStatus;

        public long getCourseId() { return courseId; }
        public long getBookId() { return bookId; }
        public long getListId() { return listId; }
        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getCover() { return cover; }
        public String getSmallCover() { return smallCover; }
        public String getRectCover() { return rectCover; }
        public long getLastUpdate() { return lastUpdate; }
        public long getPlayCount() { return playCount; }
        public double getProgress() { return progress; }
        public int getRemindCount() { return remindCount; }
        public int getShelfStatus() { return shelfStatus; }
    }
}
