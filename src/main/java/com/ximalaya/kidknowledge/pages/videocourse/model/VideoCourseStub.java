/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.ximalaya.kidknowledge.pages.videocourse.model;

public class VideoCourseStub {
}
