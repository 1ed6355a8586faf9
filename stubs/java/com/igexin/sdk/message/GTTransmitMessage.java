package com.igexin.sdk.message;

/** Stands in for the GeTui SDK's pass-through message (not served). */
public class GTTransmitMessage {
}
