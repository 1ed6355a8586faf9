/*
 * Maps one row of a rank list: a type and the content it ranks. CourseInfo holds the fields of a
 * course, a book or a lesson together, and a lesson row nests its course as another CourseInfo.
 * All fields are public and also have getters; RankItemBean's setters return the bean for
 * chaining, while CourseInfo has setters only for its texts, covers and bizType.
 */
package com.ximalaya.kidknowledge.pages.rank.bean;

import androidx.annotation.Keep;

/**
 * One row of a rank list: its type (2 a book, otherwise a course) and the content it ranks.
 */
@Keep
public class RankItemBean {

    /**
     * Read with item: the type says whether courseId, bookId or lessonId identifies the row.
     */
    public int type;
    public CourseInfo item;

    public int getType() {
        return type;
    }

    public CourseInfo getItem() {
        return item;
    }

    /**
     * Returns this so a row can be built in one chain, e.g. new
     * RankItemBean().setType(2).setItem(info).
     */
    public RankItemBean setType(int type) {
        this.type = type;
        return this;
    }

    public RankItemBean setItem(CourseInfo item) {
        this.item = item;
        return this;
    }

    @Keep
    public static class CourseInfo {
        public long courseId;
        public long bookId;
        public String title;
        public String subTitle;
        public String cover;
        public String rectCover;
        public String lecturer;
        public String lecturerIntro;
        public long playCount;
        public int duration;
        public int totalCount;
        public int updateCount;
        public int bizType;
        /**
         * Set for a lesson row, together with lessonMediaType.
         */
        public long lessonId;
        public int lessonMediaType;
        /** A lesson row (type 3) carries the course it belongs to. */
        public CourseInfo course;

        public long getCourseId() {
            return courseId;
        }

        public long getBookId() {
            return bookId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getCover() {
            return cover;
        }

        public String getRectCover() {
            return rectCover;
        }

        public String getLecturer() {
            return lecturer;
        }

        public String getLecturerIntro() {
            return lecturerIntro;
        }

        public long getPlayCount() {
            return playCount;
        }

        public int getDuration() {
            return duration;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public int getBizType() {
            return bizType;
        }

        public long getLessonId() {
            return lessonId;
        }

        public int getLessonMediaType() {
            return lessonMediaType;
        }

        public CourseInfo getCourse() {
            return course;
        }

        /**
         * Ids, counts and titles have no setters, so after parsing they change only through the
         * public fields.
         */
        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setLecturer(String lecturer) {
            this.lecturer = lecturer;
        }

        public void setLecturerIntro(String lecturerIntro) {
            this.lecturerIntro = lecturerIntro;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setRectCover(String rectCover) {
            this.rectCover = rectCover;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }
    }
}
