package com.ximalaya.kidknowledge.channel

import com.ximalaya.kidknowledge.app.MainApplication

class ChannelHolder {

    companion object {
        /**
         * Built once on first access and then reused; needs MainApplication.getInstance() ready by
         * then.
         */
        val currentChannelLazy: Channel by lazy {
            val name = MainApplication.getInstance().getSubChannel()
            val id = MainApplication.getInstance().getChannel()
            val description = MainApplication.getInstance().getChannelSource()
            Channel(id, true, name, description)
        }
    }
}
