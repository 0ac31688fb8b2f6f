/*
 * Provider holding exactly one key-value pair, which asks its parent for any other key.
 */
package com.ralrovio.checkin.keyvalue

internal class SingleCompositionLocalKeyValueProvider(
    private val key: CompositionLocalKey<*>,
    private val value: Any,
    private val parent: CompositionLocalKeyValueProvider? = null,
) : CompositionLocalKeyValueProvider {

    /**
     * Keys are compared by equality, and an unmatched key with no parent yields null.
     */
    override fun <V> get(key: CompositionLocalKey<V>): V? {
        @Suppress("UNCHECKED_CAST")
        return if (key == this.key) value as V? else parent?.get(key)
    }
}
