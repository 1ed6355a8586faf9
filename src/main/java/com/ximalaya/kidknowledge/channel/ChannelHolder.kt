package com.ximalaya.kidknowledge.channel

import com.ximalaya.kidknowledge.app.MainApplication

class ChannelHolder {

    companion object {
        /**
         * Built once on first access and then reused; needs MainApplication.instance() ready by
         * then.
         */
        val current: Channel by lazy {
            val name = MainApplication.instance().getUserAgent()
            val id = MainApplication.instance().getChannel()
            val description = MainApplication.instance().getDeviceId()
            Channel(id, true, name, description)
        }
    }
}
