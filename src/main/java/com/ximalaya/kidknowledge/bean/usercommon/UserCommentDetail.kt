/*
 * Holds the fields of one comment's detail view, with a mutable list of users who liked it that
 * can be edited and read as names.
 */
package com.ximalaya.kidknowledge.bean.usercommon

class UserCommentDetail(
        var commentId: Long?,
        var content: String?,
        var createTime: Long?,
        var likeCount: Int?,
        var likeUsers: MutableList<User>?,
        var likeRel: Boolean?,
        var isCanDelete: Boolean?,
        var replyCount: Int?,
        var user: User?,
        var homepageH5Url: String?) {

    /**
     * Matches by id, so a different instance of the same user is removed; does nothing if the list
     * is null or lacks that id.
     */
    fun remove(user: User) {
        likeUsers ?.let {
            val user = it.firstOrNull { it.id == user.id } ?: return
            likeUsers!!.remove(user)
        }
    }

    fun getLikeUsersName(): List<String>? {
        return likeUsers?.map { it.name }
    }
}
