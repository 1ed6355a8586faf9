/*
 * Lazily creates a value and keeps it behind a reference, recreating it through the subclass hooks
 * whenever the reference is empty or has been cleared.
 */
package com.ximalaya.kidknowledge.utils.lazy

import java.lang.ref.Reference

abstract class ReferenceHolder<T, R : Reference<T>> {

    protected var ref: R? = null

    fun get(): T {
        var value = ref?.get()
        if (value == null) {
            value = createValue()
            ref = createReference(value)
        }
        return value as T
    }

    protected abstract fun createValue(): T

    protected abstract fun createReference(value: T): R

}
