/*
 * Details of one live session: cover, titles, times, a status code, the lecturer and the room.
 */
package com.ximalaya.kidknowledge.bean.chat;

public class ChatDetailBean {
    public String cover;
    public String title;
    public String beginTime;
    public String endTime;
    public int liveId;

    /**
     * -1:已结束;
     * 0:待开播;
     * 1:讲座即将开始
     * 2:正在讲座(1.从预约变为聊天,2.有转播)
     * 3:正在直播(聊天)
     * 5:正在直播(预约)
     */
    public int status;

    public Lecture lecture;
    public boolean subRel;
    public String sharePic;

    public String intro;
    public String subTitle;
    public long remainingTime;
    /**
     * A boxed Long, so it can be null when absent, whereas the plain long fields default to 0.
     */
    public Long roomId;
    public long actualBeginTime;
    public long actualEndTime;

    public class Lecture {
        public String name;
        /**
         * Also boxed, so a missing uid is null rather than 0.
         */
        public Long uid;
    }
}
