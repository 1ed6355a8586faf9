/*
 * Specializes the reference holder to weak references, so the value is recreated on the next get
 * once it has been garbage collected.
 */
package com.ximalaya.kidknowledge.utils.lazy

import java.lang.ref.WeakReference

abstract class WeakReferenceCache<T> : ReferenceHolder<T, WeakReference<T>>() {

    public override fun createReference(value: T): WeakReference<T> = createWeakReference(value)

    protected open fun createWeakReference(value: T): WeakReference<T> = WeakReference(value)

}
