/*
 * Maps one entry of the study history: its type, when it was last played and the studied item. The
 * item carries a courseId and a bookId, covers, an H5 link, counts, the percent learnt and the
 * lesson last played. Plain getters and setters let a JSON library fill it, and @Keep stops code
 * shrinking from renaming or removing the members it is filled through.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history.bean;

import androidx.annotation.Keep;

/**
 * One studied content: its type (2 a book, 19 an H5 page, otherwise a course) and the content with the user's progress.
 */
@Keep
public class StudyHistoryBean {

    private int type;
    /**
     * Stored as the server sends it; nothing here converts it.
     */
    private long lastPlayTime;
    private HistoryItemBean item;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public HistoryItemBean getItem() {
        return item;
    }

    public void setItem(HistoryItemBean item) {
        this.item = item;
    }

    @Keep
    public static class HistoryItemBean {
        /**
         * Every item has both ids; the outer type tells which one names the content.
         */
        private long courseId;
        private long bookId;
        private String title;
        private String subTitle;
        private String cover;
        private String rectCover;
        /**
         * The page to open when the entry is an H5 page.
         */
        private String h5Link;
        private int bizType;
        private long playCount;
        private int shelfStatus;
        /** Percent learnt, 0 to 100. */
        private int progress;
        /**
         * Null when the server sends no last lesson, so readers need a null check.
         */
        private LastPlay lastPlay;

        public long getCourseId() {
            return courseId;
        }

        public void setCourseId(long courseId) {
            this.courseId = courseId;
        }

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getRectCover() {
            return rectCover;
        }

        public void setRectCover(String rectCover) {
            this.rectCover = rectCover;
        }

        public String getH5Link() {
            return h5Link;
        }

        public void setH5Link(String h5Link) {
            this.h5Link = h5Link;
        }

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public long getPlayCount() {
            return playCount;
        }

        public void setPlayCount(long playCount) {
            this.playCount = playCount;
        }

        public int getShelfStatus() {
            return shelfStatus;
        }

        public void setShelfStatus(int shelfStatus) {
            this.shelfStatus = shelfStatus;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public LastPlay getLastPlay() {
            return lastPlay;
        }

        public void setLastPlay(LastPlay lastPlay) {
            this.lastPlay = lastPlay;
        }
    }

    /** The lesson last played in a course. */
    @Keep
    public static class LastPlay {
        /**
         * Together with title, names the lesson a course entry was last at.
         */
        private long lessonId;
        private String title;

        public long getLessonId() {
            return lessonId;
        }

        public void setLessonId(long lessonId) {
            this.lessonId = lessonId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
