package com.ximalaya.kidknowledge.bean.exercise;

/**
 * Fields answer and userAnswer only apply to some question types; read type first.
 */
public class ExerciseItem {
    public long questionId;         // 题目ID
    public int type;               // 题目类型(1.单选 2.选择正确的+号 3.判断)
    public String title;            // 题目
    /**
     * Options are shown in array order; the array may be null.
     */
    public AnswerItem[] options;
    public String answer;           // 答案（类型2有，其他类型没有）
    public String analysis;         // 解析
    public String userAnswer;       // 用户答案
    public String viewAnswer;         //答案描述
    public int result;                // 答题结果(1:正确，2:错误)
    public long uwerExamId;         //用户卷子ID

}
