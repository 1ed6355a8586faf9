/*
 * Plain immutable holder that groups an id, a key and a secret as read-only constructor
 * properties.
 */
package com.ximalaya.kidknowledge.service.player

class Credentials constructor(val id: String, val key: String, val secret: String)
