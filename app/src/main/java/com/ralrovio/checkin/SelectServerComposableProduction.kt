package com.ralrovio.checkin

import androidx.compose.runtime.Composable

/**
 * The production build shows no server selection and renders nothing.
 */
@Composable
fun RootComponent.Model.SelectServerComposable() {
    // Don't do anything here
}
