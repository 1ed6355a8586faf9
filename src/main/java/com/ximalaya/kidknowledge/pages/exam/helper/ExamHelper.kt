/*
 * Declares ExamHelper, a class with no members or constructor parameters.
 */
package com.ximalaya.kidknowledge.pages.exam.helper

class ExamHelper
