package com.ralrovio.checkin.client.persist

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Uses the given key, or the property name when no key is set.
internal abstract class OptionalKeyDelegate<T>(
    private val key: String?,
) : ReadWriteProperty<Any?, T> {
    /**
     * Subclasses receive the already resolved key: either the one passed in or the property name.
     */
    abstract fun getValue(key: String): T
    abstract fun setValue(key: String, value: T)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        getValue(key ?: property.name)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        setValue(key ?: property.name, value)
}
