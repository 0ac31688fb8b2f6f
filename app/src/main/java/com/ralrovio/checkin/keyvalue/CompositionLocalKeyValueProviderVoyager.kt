/*
 * Makes one typed value readable by everything a Voyager navigator composes: this overload passes
 * the key and value to CompositionLocalProvider and builds the ordinary navigator inside that
 * scope with the other arguments unchanged.
 */
package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorContent
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior

/**
 * Hosts a Voyager [Navigator] whose content can read [value] through [key].
 */
@Composable
public fun <V : Any> Navigator(
    screen: Screen,
    key: CompositionLocalKey<V>,
    value: V,
    disposeBehavior: NavigatorDisposeBehavior = NavigatorDisposeBehavior(),
    onBackPressed: ((currentScreen: Screen) -> Boolean)? = { true },
    content: NavigatorContent = { CurrentScreen() },
) = CompositionLocalProvider(key, value) {
    // Resolves to Voyager's own Navigator, not this function, because no key or value is passed.
    Navigator(
        screen = screen,
        disposeBehavior = disposeBehavior,
        onBackPressed = onBackPressed,
        content = content,
    )
}
