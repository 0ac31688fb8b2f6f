/*
 * Holds one shared composable lambda that draws a created child of the check-in stack by calling
 * its instance as a composable function with the given composer.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.arkivanov.decompose.Child

/**
 * The incoming int argument is ignored, and the instance is always called with 0.
 */
@Suppress("ktlint:standard:function-naming")
internal object CheckInComposableSingletons {
    // Renders the created child's composable content
    @Suppress("UNCHECKED_CAST")
    val childContent: Function3<Child.Created<CheckInComponent.Screen, @Composable (() -> Unit)>, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1739982455, tracked = false
        ) { it: Child.Created<CheckInComponent.Screen, @Composable (() -> Unit)>, composer: Composer, _: Int ->
            (it.instance as Function2<Composer, Int, Unit>).invoke(composer, 0)
        } as Function3<Child.Created<CheckInComponent.Screen, @Composable (() -> Unit)>, Composer, Int, Unit>
}
