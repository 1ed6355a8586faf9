/*
 * One answer option, held as a key string and a value string.
 */
package com.ximalaya.kidknowledge.bean.exercise;

public class AnswerItem {
    public String key;
    public String value;
}
