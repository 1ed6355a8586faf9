package com.bun.supplier;

/**
 * Part of the device-identifier SDK stand-in (see MdidSdkHelper): how the answer comes back.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
