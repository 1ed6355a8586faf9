/*
 * Defines the fixed playback speeds as singleton subclasses of Tempo and converts between a float
 * speed, its display strings and the matching item view id in the speed dialog.
 */
package com.ximalaya.kidknowledge.widgets

import com.ximalaya.kidknowledge.R

open class Tempo(private val tempoValue: Float) {

    /**
     * 返回速度value
     */
    fun getTempo() = tempoValue

    object HalfTempo : Tempo(0.5f)
    object ThreeQuarterTempo : Tempo(0.75f)
    object NormalTempo : Tempo(1f)
    object DoubleTempo : Tempo(2f)
    object OneAndOneQuarterTempo : Tempo(1.25f)
    object OneAndHalfTempo : Tempo(1.5f)

    companion object TempoFactory {
        /**
         * Matches by exact float equality, so any value outside the five listed, such as 0.8f,
         * becomes NormalTempo.
         */
        fun fromValue(tempo: Float): Tempo {
            return when (tempo) {
                0.5f -> HalfTempo
                0.75f -> ThreeQuarterTempo
                1.25f -> OneAndOneQuarterTempo
                1.5f -> OneAndHalfTempo
                2f -> DoubleTempo
                else -> NormalTempo
            }
        }
    }

    fun getDisplayName(): String {
        return when (this.tempoValue) {
            1f -> "正常倍速"
            // 2f goes through toInt so it reads as 2倍速 rather than 2.0倍速, while 0.75f gives
            // 0.75倍速.
            2f -> "${this.tempoValue.toInt()}倍速"
            else -> "${this.tempoValue}倍速"
        }
    }

    fun getShortLabel(): String {
        return when (this.tempoValue) {
            1f -> "1.0x"
            2f -> "2.0x"
            else -> "${this.tempoValue}x"
        }
    }

    /**
     * Mirrors fromValue: any unlisted speed, including a directly constructed Tempo(0.8f), maps to
     * the normal item.
     */
    fun getTempoItemId(): Int {
        return when (this.tempoValue) {
            0.5f -> R.id.chooseTempoItemViewHalfTempo
            0.75f -> R.id.chooseTempoItemViewThreeQuarters
            1.25f -> R.id.chooseTempoItemViewOneAndOneQuarterTempo
            1.5f -> R.id.chooseTempoItemViewOneAndHalfTempo
            2f -> R.id.chooseTempoItemViewDoubleTempo
            else -> R.id.chooseTempoItemViewNormalTempo
        }
    }


}
