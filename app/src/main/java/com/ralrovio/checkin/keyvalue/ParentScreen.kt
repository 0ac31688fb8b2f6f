/*
 * Screen that starts a nested navigator at Child1Screen and exposes a remembered string under its
 * own companion key.
 */
package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey

internal class ParentScreen : Screen {
    override val key = uniqueScreenKey

    /**
     * The companion object itself is the String-typed key that children use to read the value.
     */
    companion object ParentScreen : CompositionLocalKey<String>

    @Composable
    override fun Content() {
        val pizzeria = remember { "Sunny Slice Kitchen" }
        Navigator(
            screen = Child1Screen(),
            key = ParentScreen,
            value = pizzeria,
        )
    }
}
