/*
 * Resolves keys from a map and sends any miss to an optional parent provider.
 */
package com.ralrovio.checkin.keyvalue

internal class MapCompositionLocalKeyValueProvider(
    private val keyValueMap: Map<CompositionLocalKey<*>, Any?>,
    private val parent: CompositionLocalKeyValueProvider? = null,
) : CompositionLocalKeyValueProvider {

    /**
     * A key mapped to null also falls through to the parent.
     */
    override fun <V> get(key: CompositionLocalKey<V>): V? {
        @Suppress("UNCHECKED_CAST")
        return (keyValueMap[key] ?: parent?.get(key)) as V?
    }
}
