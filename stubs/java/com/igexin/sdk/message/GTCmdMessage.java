package com.igexin.sdk.message;

/** Stands in for the GeTui SDK's command result (not served). */
public class GTCmdMessage {
}
