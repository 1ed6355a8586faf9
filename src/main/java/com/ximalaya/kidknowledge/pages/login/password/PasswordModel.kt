/*
 * A mutable pair of a phone number and a token, built by PasswordPresenter2.
 */
package com.ximalaya.kidknowledge.pages.login.password

data class PasswordModel(var number: String, var token: String)
