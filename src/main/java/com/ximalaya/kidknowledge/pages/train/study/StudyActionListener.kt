/*
 * Declares callbacks that ask the implementer to hide or show a train section.
 */
package com.ximalaya.kidknowledge.pages.train.study

interface StudyActionListener {
    fun hideTrainSection()
    fun showTrainSection()
}
