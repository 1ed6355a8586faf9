/*
 * Specializes the reference holder to soft references, so the cached value may be reclaimed under
 * memory pressure and recreated on the next get.
 */
package com.ximalaya.kidknowledge.utils.lazy

import java.lang.ref.SoftReference

abstract class SoftReferenceCache<T> : ReferenceHolder<T, SoftReference<T>>() {

    public override fun createReference(value: T): SoftReference<T> = createSoftReference(value)

    protected open fun createSoftReference(value: T): SoftReference<T> = SoftReference(value)

}
