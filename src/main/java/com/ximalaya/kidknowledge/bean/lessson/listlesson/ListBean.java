/*
 * Response envelope for a lesson list whose entries are flat DataBean records. Each DataBean
 * carries lesson and course identity, covers, play position, media type, exam state and an
 * optional list of quality definitions. ListDataBean and DataBean are both non-static inner
 * classes, so each instance is bound to an enclosing ListBean.
 */
package com.ximalaya.kidknowledge.bean.lessson.listlesson;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;

import java.util.List;

public class ListBean extends BaseBean {

    /**
     * Holds the page payload: totalCount plus the list of lesson entries.
     */
    public ListDataBean data;

    public class ListDataBean {

        public int totalCount;
        public List<DataBean> dataList;

    }

    /**
     * One lesson entry in the list, mixing lesson fields with the enclosing course fields such as
     * courseMediaType and course.
     */
    public class DataBean {

        public long courseId; //课程id
        public String courseCode; // 频道Code
        public long lessonId; // 课id
        public String lessonCode; // 课Code
        public String title;
        public String subTitle;
        public String bigCover; // 频道大图
        public String smallCover;// 频道小图
        public String midCover; // 频道中图
        public String cover; // 频道图
        public String bigGridCover;
        public String smallGridCover;
        public String tinyGridCover;
        public String intro;
        public String content;
        public long playCount;
        public long lastLoc;//最后一次播放点
        public int duration;
        public boolean favorRel;
        public int prevue;
        public int maxPlayLoc;
        public int lastPlayLoc;
        public int isNew;
        public int audioId; // 音频id
        public int articleId; // 图文lesson的文章id
        public int lessonMediaType; // 音频0视频1图文2
        public int courseMediaType; // 音频0视频1图文2
        public String docPattern;   //渲染模式
        public String  h5Link;            //教学内容，h5地址
        public String playUrlAac24;
        public String playUrlAac64;
        public double progress;
        public String fileName;
        public int fileSize;
        /**
         * Starts as null and is reachable only through getDefinitions and setDefinitions, so null
         * means no definitions were supplied.
         */
        @Nullable
        private List<Definition> definitions = null;   //所有清晰度的定义
        public int downloadSize;

        /**
         * Separate type from the lessondetail Definition with the same three fields, here private
         * behind getters and setters.
         */
        public class Definition {
            private String code;
            private String name;
            private long size;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public long getSize() {
                return size;
            }

            public void setSize(long size) {
                this.size = size;
            }
        }

        /**
         * 是否有音频
         */
        public boolean hasAudio;
        /**
         * 是否有视频
         */
        public boolean hasVideo;


        public CourseBean course;
        //考试信息
        public long examId = -1;
        public int examResult = -1;

        public long userExamId = -1;

        /**
         * Compared against LESSON_NOT_SUPPORT_SAMPLE (0) and LESSON_SUPPORT_SAMPLE (1); the
         * initial -1 matches neither.
         */
        public int isSample = -1;


        /**
         * 不支持样例考试
         */
        public static final int LESSON_NOT_SUPPORT_SAMPLE = 0;

        /**
         * 支持样例考试
         */
        public static final int LESSON_SUPPORT_SAMPLE = 1;




        /**
         * Returns the stored list reference as is, so callers must handle null.
         */
        @Nullable
        public List<Definition> getDefinitions() {
            return definitions;
        }

        /**
         * Stores the given reference directly, and passing null clears the definitions.
         */
        public void setDefinitions(@Nullable List<Definition> definitions) {
            this.definitions = definitions;
        }
    }
}
