/*
 * Holds one study-task entry: an int type code plus a TaskItemBean. TaskItemBean is a flat set of
 * project, training, check-in and exam fields, and it nests a StatBean holding two member counts.
 * The classes hold data only, with no logic, so every value comes in through a setter or by
 * reflection and goes out unchanged through a getter. The @Keep annotations stop code shrinking
 * from removing or renaming these classes, so reflective code that looks them up by name still
 * finds them.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task.bean;

import androidx.annotation.Keep;

@Keep
public class StudyTaskBean {

    /**
     * This is a plain int with no checking in this class; it reads 0 until something sets it.
     */
    private int type;
    /**
     * This is null until set, so callers must check it before reading item fields.
     */
    private TaskItemBean item;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TaskItemBean getItem() {
        return item;
    }

    public void setItem(TaskItemBean item) {
        this.item = item;
    }

    /**
     * One class carries project, training, check-in and exam fields together. Any field that is
     * never set keeps its Java default: 0 for numbers, false for canJoinExam, and null for strings
     * and stat. Callers therefore cannot tell an unset number from a real 0.
     */
    @Keep
    public static class TaskItemBean {
        /**
         * projectId and checkinId are int, while trainId, examId and userExamId are long. A value
         * above Integer.MAX_VALUE fits only in the long ones.
         */
        private int projectId;
        private String projectCode;
        private String subTitle;
        private String cover;
        private String shareCover;
        private int checkinId;
        private String checkinCode;
        private int joinStatus;
        private String corpCode;
        private int projectType;
        private String bgCover;
        /**
         * The nested member counts live here; the field is null when unset.
         */
        private StatBean stat;
        private String linkUrl;
        /**
         * This identifier is a long, unlike projectId.
         */
        private long trainId;
        private String intro;
        private int courseCount;
        private int bookCount;
        private int examCount;
        /**
         * beginTime, endTime and publishTime are longs stored as given. This class does not check,
         * convert or compare them, so nothing here enforces beginTime being no later than endTime.
         */
        private long beginTime;
        private long endTime;
        private long publishTime;
        /**
         * Any int is accepted here; no range is enforced by this class.
         */
        private int progress;
        /**
         * The user's own begin and completion times are stored separately from the item's
         * beginTime and endTime, and neither pair is derived from the other.
         */
        private long userBeginTime;
        private long userCompletionTime;
        private String title;
        /**
         * The exam fields that follow sit beside the project fields in the same object rather than
         * in a nested bean.
         */
        private long examId;

        private String examCode;
        private int examType;
        private String examName;
        private int examScore;
        private int examPassScore;
        private int examTimeLimit;
        /**
         * This limit and examTimeLimit are two independent ints; neither is computed from the
         * other here.
         */
        private int configExamTimeLimit;
        /**
         * The exam open, close and publish times are longs with no validation or conversion in
         * this class.
         */
        private long examOpenTime;
        private long examCloseTime;
        private long examPublishTime;
        private int examStatus;
        /**
         * The two remaining-time values are ints, while the matching open and close times are
         * longs. This class keeps no link between them.
         */
        private int examOpenRemainingTime;
        private int examCloseRemainingTime;

        /**
         * This exam identifier is a long, separate from examId.
         */
        private long userExamId;
        private int questionCount;
        /**
         * Any int is stored as given for the exam result.
         */
        private int userExamResult;

        /**
         * The four per-kind question counts are independent of questionCount. Nothing here makes
         * them add up to it; for example, counts of 3, 2, 1 and 4 need not equal questionCount.
         */
        private int singleChoiceCount;
        private int multiChoiceCount;
        private int tfChoiceCount;
        private int subjectiveCount;

        /**
         * This defaults to false, so an item where it was never set reports false from
         * isCanJoinExam. cannotJoinExamReason stays null in that case.
         */
        private boolean canJoinExam;
        private String cannotJoinExamReason;
        /**
         * This is a plain int code with no checks here.
         */
        private int examOpenCondition;

        /**
         * No limit or check is applied to this count.
         */
        private int maxResitTimes;

        /**
         * The descriptive text fields here and below are stored as given and may be null.
         */
        private String questionTypeDesc;

        private String tip;

        /**
         * memberCount and completedMemberCount sit beside StatBean's totalMemberCount and
         * finMemberCount. This class neither syncs the two pairs nor requires completedMemberCount
         * to be at most memberCount.
         */
        private int memberCount;

        private int completedMemberCount;

        /**
         * Each getter and setter below only reads or assigns its field, with no validation.
         */
        public long getUserExamId() {
            return userExamId;
        }

        public void setUserExamId(long userExamId) {
            this.userExamId = userExamId;
        }

        public int getProjectId() {
            return projectId;
        }

        public void setProjectId(int projectId) {
            this.projectId = projectId;
        }

        public String getProjectCode() {
            return projectCode;
        }

        public void setProjectCode(String projectCode) {
            this.projectCode = projectCode;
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

        public String getShareCover() {
            return shareCover;
        }

        public void setShareCover(String shareCover) {
            this.shareCover = shareCover;
        }

        public int getCheckinId() {
            return checkinId;
        }

        public void setCheckinId(int checkinId) {
            this.checkinId = checkinId;
        }

        public String getCheckinCode() {
            return checkinCode;
        }

        public void setCheckinCode(String checkinCode) {
            this.checkinCode = checkinCode;
        }

        public int getJoinStatus() {
            return joinStatus;
        }

        public void setJoinStatus(int joinStatus) {
            this.joinStatus = joinStatus;
        }

        public String getCorpCode() {
            return corpCode;
        }

        public void setCorpCode(String corpCode) {
            this.corpCode = corpCode;
        }

        public int getProjectType() {
            return projectType;
        }

        public void setProjectType(int projectType) {
            this.projectType = projectType;
        }

        public String getBgCover() {
            return bgCover;
        }

        public void setBgCover(String bgCover) {
            this.bgCover = bgCover;
        }

        public StatBean getStat() {
            return stat;
        }

        public void setStat(StatBean stat) {
            this.stat = stat;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public long getTrainId() {
            return trainId;
        }

        public void setTrainId(long trainId) {
            this.trainId = trainId;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getCourseCount() {
            return courseCount;
        }

        public void setCourseCount(int courseCount) {
            this.courseCount = courseCount;
        }

        public int getBookCount() {
            return bookCount;
        }

        public void setBookCount(int bookCount) {
            this.bookCount = bookCount;
        }

        public int getExamCount() {
            return examCount;
        }

        public void setExamCount(int examCount) {
            this.examCount = examCount;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public long getUserBeginTime() {
            return userBeginTime;
        }

        public void setUserBeginTime(long userBeginTime) {
            this.userBeginTime = userBeginTime;
        }

        public long getUserCompletionTime() {
            return userCompletionTime;
        }

        public void setUserCompletionTime(long userCompletionTime) {
            this.userCompletionTime = userCompletionTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getExamId() {
            return examId;
        }

        public void setExamId(long examId) {
            this.examId = examId;
        }

        public String getExamCode() {
            return examCode;
        }

        public void setExamCode(String examCode) {
            this.examCode = examCode;
        }

        public int getExamType() {
            return examType;
        }

        public void setExamType(int examType) {
            this.examType = examType;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public int getExamScore() {
            return examScore;
        }

        public void setExamScore(int examScore) {
            this.examScore = examScore;
        }

        public int getExamPassScore() {
            return examPassScore;
        }

        public void setExamPassScore(int examPassScore) {
            this.examPassScore = examPassScore;
        }

        public int getExamTimeLimit() {
            return examTimeLimit;
        }

        public void setExamTimeLimit(int examTimeLimit) {
            this.examTimeLimit = examTimeLimit;
        }

        public int getConfigExamTimeLimit() {
            return configExamTimeLimit;
        }

        public void setConfigExamTimeLimit(int configExamTimeLimit) {
            this.configExamTimeLimit = configExamTimeLimit;
        }

        public long getExamOpenTime() {
            return examOpenTime;
        }

        public void setExamOpenTime(long examOpenTime) {
            this.examOpenTime = examOpenTime;
        }

        public long getExamCloseTime() {
            return examCloseTime;
        }

        public void setExamCloseTime(long examCloseTime) {
            this.examCloseTime = examCloseTime;
        }

        public long getExamPublishTime() {
            return examPublishTime;
        }

        public void setExamPublishTime(long examPublishTime) {
            this.examPublishTime = examPublishTime;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(int examStatus) {
            this.examStatus = examStatus;
        }

        public int getExamOpenRemainingTime() {
            return examOpenRemainingTime;
        }

        public void setExamOpenRemainingTime(int examOpenRemainingTime) {
            this.examOpenRemainingTime = examOpenRemainingTime;
        }

        public int getExamCloseRemainingTime() {
            return examCloseRemainingTime;
        }

        public void setExamCloseRemainingTime(int examCloseRemainingTime) {
            this.examCloseRemainingTime = examCloseRemainingTime;
        }

        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }

        public int getUserExamResult() {
            return userExamResult;
        }

        public void setUserExamResult(int userExamResult) {
            this.userExamResult = userExamResult;
        }

        public int getSingleChoiceCount() {
            return singleChoiceCount;
        }

        public void setSingleChoiceCount(int singleChoiceCount) {
            this.singleChoiceCount = singleChoiceCount;
        }

        public int getMultiChoiceCount() {
            return multiChoiceCount;
        }

        public void setMultiChoiceCount(int multiChoiceCount) {
            this.multiChoiceCount = multiChoiceCount;
        }

        public int getTfChoiceCount() {
            return tfChoiceCount;
        }

        public void setTfChoiceCount(int tfChoiceCount) {
            this.tfChoiceCount = tfChoiceCount;
        }

        public int getSubjectiveCount() {
            return subjectiveCount;
        }

        public void setSubjectiveCount(int subjectiveCount) {
            this.subjectiveCount = subjectiveCount;
        }

        /**
         * Because the getter for this boolean uses the "is" prefix, bean conventions give the
         * property the name canJoinExam.
         */
        public boolean isCanJoinExam() {
            return canJoinExam;
        }

        public void setCanJoinExam(boolean canJoinExam) {
            this.canJoinExam = canJoinExam;
        }

        public String getCannotJoinExamReason() {
            return cannotJoinExamReason;
        }

        public void setCannotJoinExamReason(String cannotJoinExamReason) {
            this.cannotJoinExamReason = cannotJoinExamReason;
        }

        public int getExamOpenCondition() {
            return examOpenCondition;
        }

        public void setExamOpenCondition(int examOpenCondition) {
            this.examOpenCondition = examOpenCondition;
        }

        public int getMaxResitTimes() {
            return maxResitTimes;
        }

        public void setMaxResitTimes(int maxResitTimes) {
            this.maxResitTimes = maxResitTimes;
        }

        public String getQuestionTypeDesc() {
            return questionTypeDesc;
        }

        public void setQuestionTypeDesc(String questionTypeDesc) {
            this.questionTypeDesc = questionTypeDesc;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public int getCompletedMemberCount() {
            return completedMemberCount;
        }

        public void setCompletedMemberCount(int completedMemberCount) {
            this.completedMemberCount = completedMemberCount;
        }
    }


    /**
     * StatBean holds two member counts and nothing more. No rule links them; finMemberCount may
     * exceed totalMemberCount without complaint.
     */
    public static class StatBean {

        /**
         * Both counts are ints that read 0 until set.
         */
        private int totalMemberCount;
        private int finMemberCount;

        public int getTotalMemberCount() {
            return totalMemberCount;
        }

        /**
         * The setters store any int, including negatives, as given.
         */
        public void setTotalMemberCount(int totalMemberCount) {
            this.totalMemberCount = totalMemberCount;
        }

        public int getFinMemberCount() {
            return finMemberCount;
        }

        public void setFinMemberCount(int finMemberCount) {
            this.finMemberCount = finMemberCount;
        }
    }
}
