package com.ximalaya.kidknowledge.bean;

/**
 * Content (course, lesson, book) that can be written as JSON with a type tag.
 */
public interface IContentBean {
    String json();

    String type();
}
