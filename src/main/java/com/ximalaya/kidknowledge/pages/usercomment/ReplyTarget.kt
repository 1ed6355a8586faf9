/*
 * Holds a mutable, nullable comment id and name for a reply target.
 */
package com.ximalaya.kidknowledge.pages.usercomment

class ReplyTarget(var replyCommentId: Long?, var replyName: String?) {

}
