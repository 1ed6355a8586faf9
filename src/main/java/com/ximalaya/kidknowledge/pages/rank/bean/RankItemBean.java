package com.ximalaya.kidknowledge.pages.rank.bean;

import androidx.annotation.Keep;

/**
 * One row of a rank list: its type (2 a book, otherwise a course) and the content it ranks.
 */
@Keep
public class RankItemBean {

    public int type;
    public CourseInfo item;

    public int getType() {
        return type;
    }

    public CourseInfo getItem() {
        return item;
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
    }
}
