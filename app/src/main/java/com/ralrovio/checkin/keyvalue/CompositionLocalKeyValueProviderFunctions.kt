/*
 * Lets composables publish values under typed keys and read them deeper in the tree. Each provider
 * call wraps the current innermost provider as the parent of a new one and installs it through a
 * static composition local for its content. Readers query the innermost provider, and
 * compositionLocalValue throws where the lookup yields null.
 */
@file:JvmName("CompositionLocalKeyValueProviderKt")

package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Innermost key/value provider of the composition; null when none was provided
private val LocalCompositionLocalKeyValueProvider: ProvidableCompositionLocal<CompositionLocalKeyValueProvider?> =
    staticCompositionLocalOf { null }

@Composable
internal fun <V : Any> CompositionLocalProvider(
    key: CompositionLocalKey<V>,
    value: V,
    content: @Composable () -> Unit
) {
    // The enclosing provider, or null at the root, becomes the new provider's parent, so nested
    // providers form a chain.
    val parent = LocalCompositionLocalKeyValueProvider.current
    val keyValueProvider = SingleCompositionLocalKeyValueProvider(key, value, parent)

    CompositionLocalProvider(
        LocalCompositionLocalKeyValueProvider provides keyValueProvider,
        content = { content() }
    )
}

@Composable
internal fun CompositionLocalProvider(
    builder: CompositionLocalKeyValueBuilder.() -> Unit,
    content: @Composable () -> Unit
) {
    // The builder block fills a fresh, empty map before the provider is created.
    val keyValueBuilder = CompositionLocalKeyValueBuilder().also(builder)
    val parent = LocalCompositionLocalKeyValueProvider.current
    val keyValueProvider = MapCompositionLocalKeyValueProvider(
        keyValueMap = keyValueBuilder.keyValueMap,
        parent = parent
    )

    CompositionLocalProvider(
        LocalCompositionLocalKeyValueProvider provides keyValueProvider,
        content = { content() }
    )
}

@Composable
internal fun <V : Any> compositionLocalValueOrNull(
    key: CompositionLocalKey<V>
): V? {
    return LocalCompositionLocalKeyValueProvider.current?.get(key)
}

@Composable
internal fun <V : Any> compositionLocalValue(
    key: CompositionLocalKey<V>
): V {
    // A missing provider also reaches error, because a null current short-circuits past get.
    return LocalCompositionLocalKeyValueProvider.current?.get(key)
        ?: error("Composition Local Value not provided for Key: '$key'.")
}
