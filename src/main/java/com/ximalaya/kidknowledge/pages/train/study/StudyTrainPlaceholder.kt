/*
 * Declares an empty class with no members or state.
 */
package com.ximalaya.kidknowledge.pages.train.study

class StudyTrainPlaceholder
