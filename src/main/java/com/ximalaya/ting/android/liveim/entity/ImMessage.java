package com.ximalaya.ting.android.liveim.entity;

/**
 * A pushed proto message turned into the app's form.
 */
public class ImMessage {
}
