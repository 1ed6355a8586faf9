/*
 * Lets a caller ask whether playback is currently in progress.
 */
package com.ximalaya.kidknowledge.pages.audioplay

interface PlayRecordListener {
    fun isPlaying(): Boolean
}
