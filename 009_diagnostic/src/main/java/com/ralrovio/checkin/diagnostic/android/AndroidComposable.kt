package com.ralrovio.checkin.diagnostic.android

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children

/** The Android data-erasure flow: shows the current step of the component's child stack. */
@Composable
fun AndroidComposable(model: AndroidComponent.Model) {
    Children(model.child) { it.instance() }
}
