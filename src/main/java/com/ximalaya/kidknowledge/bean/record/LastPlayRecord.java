/*
 * Points to the lesson a course was last played in, with its title and the stored play position.
 */
package com.ximalaya.kidknowledge.bean.record;

public class LastPlayRecord {
	public long lessonId;
	public String title;
	public int lastLoc;
}
