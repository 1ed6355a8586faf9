/*
 * Sound playback record that adds nothing to MediaRecordObject's timing or JSON fields.
 */
package com.ximalaya.kidknowledge.service.record.bean.records

open class SoundMediaRecord constructor(playType: Int, id: Long, cropId: Long) : MediaRecordObject(playType, id, cropId) {

    companion object {
        private const val serialVersionUID = 1L
    }

}
