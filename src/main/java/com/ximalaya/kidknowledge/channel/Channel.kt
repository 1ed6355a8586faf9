/*
 * Channel record; of its fields only isOnline is mutable.
 */
package com.ximalaya.kidknowledge.channel

class Channel(
    val id: String,
    var isOnline: Boolean,
    val name: String,
    val description: String
)
