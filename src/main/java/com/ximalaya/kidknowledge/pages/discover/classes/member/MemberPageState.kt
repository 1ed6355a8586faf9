/*
 * Holds the latest member profile and recent lesson feed; each stays null until its request
 * succeeds.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.member

import com.ximalaya.kidknowledge.bean.classes.member.MemberPageBean
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean

class MemberPageState {
    var memberPageBean: MemberPageBean? = null
    var listLessonData: ListLessonFeedDataBean? = null
}
