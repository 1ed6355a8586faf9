/*
 * Plain holder for one reply's fields, all of them nullable, with no behaviour of its own.
 */
package com.ximalaya.kidknowledge.bean.usercommon

class ReplyComment(var commentId: Long?,
                   var content: String?,
                   var createTime: Long?,
                   var likeRel: Boolean?,
                   var isCanDelete: Boolean?,
                   var parentUser: User?,
                   var parentCommentId: Long?,
                   var user: User?)
