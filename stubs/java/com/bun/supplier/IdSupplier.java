package com.bun.supplier;

/**
 * Part of the device-identifier SDK stand-in (see MdidSdkHelper): the identifiers a supporting device hands out.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
