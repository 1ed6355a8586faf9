/*
 * Binds the header row of a RecyclerView list. It inflates the header layout, fills the name,
 * enterprise, avatar, monthly study figures and two membership badges from an Account item, and
 * opens the profile screen when the row is tapped. Items arrive as Any and are cast to Account, so
 * this binder must be registered only for Account items. studyInfo is read on each bind, so it
 * must be set before the list is bound or rebound for the study figures to appear. The hosting
 * fragment supplies strings, the Glide lifecycle and startActivity.
 */
package com.ximalaya.account

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker

import me.drakeet.multitype.ItemViewBinder

class MineHeadBinder(context: Fragment) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private val fragment: Fragment = context
    /**
     * Set from outside. While it is null, bind skips the study block, and those TextViews keep
     * whatever text they last held, which on a recycled holder may be from an earlier bind.
     */
    var studyInfo: StudyInfo? = null

    class HeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var enterpriseName: TextView = view.findViewById(R.id.tv_enterprise_name)
        var myName: TextView = view.findViewById(R.id.tv_my_name)
        /**
         * Fields typed as nullable are written through ?. in bind, so a layout without these ids
         * leaves them null and skips them. The non-null fields assume their ids exist in
         * mine_head.
         */
        var myLearnTimeHint: TextView ? = view.findViewById(R.id.tv_my_learn_time_hint)
        var learnCourse: TextView ? = view.findViewById(R.id.tv_learn_course)
        var learnBook: TextView ? = view.findViewById(R.id.tv_learn_book)
        var studyMin: TextView ? = view.findViewById(R.id.tv_study_min)
        var myProfile: ImageView = view.findViewById(R.id.iv_my_profile)
        var checkVip: ViewStub ? = view.findViewById(R.id.vs_check_vip)
        var vipStatus: ImageView = view.findViewById(R.id.tv_vip_status)
        var vipStatusIcon: ImageView = view.findViewById(R.id.iv_vip_status)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // These are unchecked casts: a holder not made by createHolder, or an item that is not an
        // Account, throws ClassCastException.
        bind(holder as HeadViewHolder, item as Account)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder
            = createHolder(inflater, group)

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup) =
            HeadViewHolder(inflater.inflate(R.layout.mine_head, parent, false)).apply {
                // The listener is attached once per holder rather than on each bind because it
                // reads no item data. It logs the tap event and then opens the profile.
                this.itemView.setOnClickListener {
                    UbtTracker.track(37205, mapOf("currPage" to "person", "Item" to "头像/名称"))
                    openProfile()
                }
            }


    protected fun bind(holder: HeadViewHolder, item: Account){
        holder.enterpriseName.setText("示例书院")
        holder.myName?.setText(item.userInfo.nickname)
        // The first non-empty name wins: simple name, then full name, then the default string. For
        // example, an empty simple name with a non-empty full name shows the full name.
        // TextUtils.isEmpty treats null and "" alike.
        val name = when {
            !TextUtils.isEmpty(item.userInfo.enterpriseSimpleName) -> item.userInfo.enterpriseSimpleName
            !TextUtils.isEmpty(item.userInfo.enterpriseName) -> item.userInfo.enterpriseName
            else -> fragment.getString(R.string.text_default_enterprise_name)
        }
        holder.enterpriseName.setText(name)
        // The load is tied to the fragment's lifecycle. The placeholder shows while the avatar
        // loads, and a new request into the recycled ImageView replaces any earlier one.
        Glide.with(fragment).load(item.userInfo.avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile)).into(holder.myProfile)

        studyInfo?.let {
            // The stored value is divided by 60 for display; for example, 3600 shows as 60.
            holder.studyMin?.text = "${it.monthStudyTime / 60}"
            holder.myLearnTimeHint?.text = "本月学习(分钟)"
            holder.learnCourse?.text = "${it.learntCourseCount}"
            holder.learnBook?.text = "${it.learntBookCount}"
        }
        bindVip(item.userInfo, holder)
        holder.myProfile
    }

    private fun openProfile() {
        if (fragment != null) {
            // The profile opens through an implicit VIEW intent on a custom-scheme URI. If no
            // activity handles it, startActivity throws ActivityNotFoundException.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info"))
            fragment.startActivity(intent)
        }
    }

    // Picks the personal and corporate VIP badges from membership type, status and expiry time.
    private fun bindVip(stateInfo: UserInfo, holder: HeadViewHolder){
        // Only type 1 or 2 with status 1 and an expiry still in the future gets p_vips. For those
        // types, status 2 or any status other than 1, 4, 5 and 6 sets no image, so a recycled
        // holder keeps its previous badge. Every other path shows p_vip.
        if (stateInfo.selfVip != null) {
            when (stateInfo.selfVip.type) {
                1, 2 -> {
                    when (stateInfo.selfVip.status) {
                        // Expiry is compared with the current epoch milliseconds. For example, a
                        // timeExpire 1000 ms ahead gives a positive difference and the active
                        // badge, while equal times count as expired.
                        1 -> if(stateInfo.selfVip.timeExpire - System.currentTimeMillis() > 0) {
                            //vip 未过期
                            holder.vipStatusIcon.setImageResource(R.drawable.p_vips)
                        }else{
                            //vip过期
                            holder.vipStatusIcon.setImageResource(R.drawable.p_vip)
                        }
                        2 -> {
                        }
                        4 -> holder.vipStatusIcon.setImageResource(R.drawable.p_vip)
                        5,6 -> holder.vipStatusIcon.setImageResource(R.drawable.p_vip)
                    }
                }
                else -> holder.vipStatusIcon.setImageResource(R.drawable.p_vip)
            }
        } else {
            holder.vipStatusIcon.setImageResource(R.drawable.p_vip)
        }

        val  tvVipStatus : ImageView = holder.vipStatus

        // The corporate badge follows the same rules with c_vips and c_vip: it is active only for
        // type 1 or 2, status 1 and a future expiry. Status 2 or any unlisted status leaves the
        // image as it was.
        if (stateInfo.corpVip != null) {
            when (stateInfo.corpVip.type) {
                1, 2 -> when (stateInfo.corpVip.status) {
                    1-> {
                        if ((stateInfo.corpVip.timeExpire - System.currentTimeMillis()) > 0) {
                            //vip 未过期
                            tvVipStatus.setImageResource(R.drawable.c_vips)
                        } else {
                            tvVipStatus.setImageResource(R.drawable.c_vip)
                            //vip 已过期
                        }
                    }
                    2 -> {
                    }
                    4, 5, 6 -> tvVipStatus.setImageResource(R.drawable.c_vip)
                }
                else -> tvVipStatus.setImageResource(R.drawable.c_vip)
            }
        } else {

            tvVipStatus.setImageResource(R.drawable.c_vip)
        }
    }

    companion object {
        /**
         * Delegates straight to inflater.inflate with the given resource, parent and attach flag,
         * and returns the inflated view.
         */
        @JvmStatic
        fun inflateLayout(binder: MineHeadBinder, inflater: LayoutInflater, resource: Int, parent: ViewGroup?,
                          attachToRoot: Boolean, joinPoint: org.aspectj.lang.JoinPoint?): View =
                inflater.inflate(resource, parent, attachToRoot)
    }
}
