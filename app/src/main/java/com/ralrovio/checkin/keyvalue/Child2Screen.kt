package com.ralrovio.checkin.keyvalue

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey

private class Child2Screen : Screen {

    /**
     * uniqueScreenKey gives each instance its own key, so two pushes of this screen stay distinct.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // Fails when the parent screen has not provided its state
        val parentScreenState = compositionLocalValue(ParentScreen.ParentScreen)
    }
}
