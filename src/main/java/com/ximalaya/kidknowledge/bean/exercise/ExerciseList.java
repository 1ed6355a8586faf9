/*
 * Exam header fields plus the ExerciseItem question list; userExamId and result describe the
 * user's attempt, and the field comment says a missing userExamId means no attempt.
 */
package com.ximalaya.kidknowledge.bean.exercise;

import java.util.List;

public class ExerciseList {
    public String examName;
    public long examId;         // 试卷ID
    public long userExamId;     // 用户试卷ID 无则代表没答题
    public String examIntro;    // 试卷描述
    public int questionCount;   // 试卷题数
    public int result;            //试卷结果
    public List<ExerciseItem> questions;
}
