/*
 * Plain holder for one training exam: schedule, pass score, question info, resit and time limits,
 * status, and the user's score, result and user exam id.
 */
package com.ximalaya.kidknowledge.bean.train;

public class TrainExamBean {
    public long examId;
    public String examName;
    public long examOpenTime;
    public long examCloseTime;
    public int examPassScore;
    public String questionTypeDesc;
    public int maxResitTimes;
    public int examTimeLimit;
    public int questionCount;
    public int examStatus;
    public int examOpenRemainingTime;
    public int examScore;
    public int userExamResult;
    public long userExamId;
}
