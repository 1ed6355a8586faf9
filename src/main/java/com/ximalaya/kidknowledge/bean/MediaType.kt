/*
 * Sealed set of media kinds tagged with server codes, with lookups from a code to its object and
 * to the icon drawn for it. Codes repeat: LessonDocument shares 3 with WEIKE and LessonManuscript
 * shares 4 with H5, so a code lookup returns whichever of the two appears first among the nested
 * classes.
 */
package com.ximalaya.kidknowledge.bean

import androidx.annotation.DrawableRes
import com.ximalaya.kidknowledge.R

sealed class MediaType(val serverCode: Int) {
    object AUDIO : MediaType(1)
    object VIDEO : MediaType(2)
    object WEIKE : MediaType(3)
    object H5 : MediaType(4)

    object LessonDocument : MediaType(3)
    object LessonManuscript: MediaType(4)
    object LessonH5 : MediaType(5)

    companion object {
        // Finds the first nested object whose server code matches.
        fun getByServerCode(serverCode: Int): MediaType? {
            return MediaType::class.nestedClasses.firstOrNull {
                return@firstOrNull (it.objectInstance as? MediaType)?.serverCode == serverCode
            }?.objectInstance as? MediaType
        }
        @DrawableRes
        fun getMediaTypeDrawableRes(type: Int) : Int {
            val mediaType = getByServerCode(type)
            mediaType?.let {
                return getMediaTypeDrawableRes(mediaType)
            }
            // An unknown code returns -1, which is not a drawable id.
            return -1
        }
        @DrawableRes
        fun getMediaTypeDrawableRes(mediaType: MediaType): Int {
            // Any object not named here, such as LessonH5, gets the sound icon.
            return if (mediaType == AUDIO || mediaType == WEIKE) R.drawable.icon_sound_sub
            else if (mediaType == VIDEO) R.drawable.icon_video_sub
            else if (mediaType == H5) R.drawable.icon_h5_sub
            else R.drawable.icon_sound_sub
        }
    }
}
