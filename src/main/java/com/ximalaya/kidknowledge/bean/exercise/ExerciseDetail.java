/*
 * Summary of one exam: its name, id, description and question count, without the questions.
 */
package com.ximalaya.kidknowledge.bean.exercise;

public class ExerciseDetail {
    public String examName;    // 试卷名称
    public long examId;         // 试卷ID
    public String examIntro;    // 试卷描述
    public int questionCount;   // 试卷题数
}
