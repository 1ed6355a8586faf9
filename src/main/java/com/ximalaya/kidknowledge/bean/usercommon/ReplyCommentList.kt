/*
 * Pairs a nullable list of ReplyComment items with a nullable total count.
 */
package com.ximalaya.kidknowledge.bean.usercommon

class ReplyCommentList (var totalCount: Int?, var dataList: MutableList<ReplyComment>?)
