/*
 * Holds one RecyclerView row inflated from the recording-notification layout without attaching it
 * to the parent; it has no fields or binding of its own.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R

class RecordingNotificationViewHolder(context: Context, container: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.easy_create_course_item_recording_notification, container, false))
