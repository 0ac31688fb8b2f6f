/*
 * Renders the device root's child stack, sliding between screens and drawing each child by
 * invoking the composable lambda that the component produced.
 */
package com.ralrovio.checkin.device

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ExperimentalDecomposeApi
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.slide
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.stackAnimation

@OptIn(ExperimentalDecomposeApi::class)
@Composable
fun RootDeviceComposable(model: RootDeviceComponent.Model) {
    // Children observes the stack Value and recomposes when navigation changes it.
    Children (
        stack = model.child,
        animation = stackAnimation(slide()),
        content = {
            it.instance.invoke()
        }
       )
}
