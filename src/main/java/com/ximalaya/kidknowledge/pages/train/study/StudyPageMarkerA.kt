/*
 * Declares an empty class with no members or behavior.
 */
package com.ximalaya.kidknowledge.pages.train.study

class StudyPageMarkerA
