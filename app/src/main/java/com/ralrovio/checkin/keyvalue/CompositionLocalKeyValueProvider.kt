/*
 * Reads a value by typed key; the result may be null.
 */
package com.ralrovio.checkin.keyvalue

interface CompositionLocalKeyValueProvider {

    operator fun <V> get(key: CompositionLocalKey<V>): V?
}
