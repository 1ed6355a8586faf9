/*
 * Server failure exception whose message prefers the mapped error's description over the raw
 * server message.
 */
package com.ximalaya.kidknowledge.network.error

class ServerErrorWrapperException(
  val serverRetCode: Int,
  val serverExceptionMessage: String?,
  val errorCode: ServerErrorCode?
) : Exception(errorCode?.description ?: serverExceptionMessage)
