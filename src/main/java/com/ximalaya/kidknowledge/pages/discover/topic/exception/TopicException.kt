/*
 * Declares a bare Throwable subtype that is told apart from other errors only by its class.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.exception

class TopicException : Throwable()
