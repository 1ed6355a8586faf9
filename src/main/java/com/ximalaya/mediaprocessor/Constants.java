/*
 * Shared audio settings (sample rate, channel counts, buffer sizes) and a set of standard sample
 * rates in hertz.
 */
package com.ximalaya.mediaprocessor;

public class Constants {

    /**
     * These fields are not final, so they can be reassigned at runtime.
     */
    public static int sample_rate_in_Hz = 44100;
    public static int nb_channels_single = 1;
    public static int nb_channels_double = 2;
    public static int buffer_size_in_short = 1024;
    /**
     * Each 16-bit short is two bytes, so 1024 << 1 gives 2048; computed once at class load, so
     * later changes to the short size are not reflected here.
     */
    public static int buffer_size_in_byte = buffer_size_in_short << 1;

    public static final int HZ_8000 = 8000;
    public static final int HZ_16000 = 16000;
    public static final int HZ_22050 = 22050;
    public static final int HZ_24000 = 24000;
    public static final int HZ_32000 = 32000;
    public static final int HZ_44100 = 44100;
    public static final int HZ_48000 = 48000;
    public static final int HZ_64000 = 64000;
    public static final int HZ_7350 = 7350;
    public static final int HZ_88200 = 88200;
    public static final int HZ_96000 = 96000;

}
