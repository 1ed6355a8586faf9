package com.ximalaya.kidknowledge.network

/**
 * The passport API as the login screens call it: AuthApi's nonce, agreement and SMS send (Retrofit 2.4, which the
 * response cache needs, takes no API interface that extends another).
 */
typealias PassportAPI = AuthApi
