package com.bigkoo.convenientbanner.holder;

/** Stands in for ConvenientBanner 2.0's holder factory (library not served). */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
