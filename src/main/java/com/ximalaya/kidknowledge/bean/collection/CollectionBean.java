/*
 * Response model for one page of collections. Data holds totalCount and dataList, and each
 * DataListBean pairs an int type with an Item. Item carries the ids, titles, covers and counters
 * of the collected content. LastUpdate nests itself through item, so the latest entry can sit one
 * level below. Every field is public, and each getter just returns its field.
 */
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
        /**
         * An item fills only the ids its content has; fields the answer leaves out stay 0 or null.
         */
        public long courseId;
        public long bookId;
        public long listId;
        public String title;
        public String subTitle;
        public String cover;
        public String smallCover;
        public String rectCover;
        public LastUpdate lastUpdate;
        public long playCount;
        public int progress;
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
        public LastUpdate getLastUpdate() { return lastUpdate; }
        public long getPlayCount() { return playCount; }
        public int getProgress() { return progress; }
        public int getRemindCount() { return remindCount; }
        public int getShelfStatus() { return shelfStatus; }
    }

    /** The latest lesson of a collected course (type 1), or the latest entry of a collected list (type 13) as its item. */
    public static class LastUpdate {
        public String title;
        /**
         * Self-referencing: either level may be null, so callers check before calling getTitle().
         */
        public LastUpdate item;
        public String getTitle() { return title; }
        public LastUpdate getItem() { return item; }
    }
}
