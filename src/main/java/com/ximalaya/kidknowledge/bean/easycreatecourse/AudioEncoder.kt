/*
 * Declares an empty singleton object with no members.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

object AudioEncoder
