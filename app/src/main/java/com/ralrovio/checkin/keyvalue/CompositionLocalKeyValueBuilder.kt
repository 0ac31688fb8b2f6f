/*
 * Collects typed key/value pairs in a map; a repeated key overwrites the earlier value.
 */
package com.ralrovio.checkin.keyvalue

@JvmInline
value class CompositionLocalKeyValueBuilder(
    val keyValueMap: MutableMap<CompositionLocalKey<*>, Any> = mutableMapOf()
) {

    fun <V : Any> add(key: CompositionLocalKey<V>, value: V) {
        keyValueMap[key] = value
    }
}
