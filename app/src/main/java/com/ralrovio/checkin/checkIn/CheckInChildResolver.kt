/*
 * Adapts CheckInComponentImpl into a two-argument function that turns a screen configuration and
 * its component context into composable content by delegating to resolveChild.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext

class CheckInChildResolver internal constructor(
    private val impl: CheckInComponentImpl
) : Function2<CheckInComponent.Screen, ComponentContext, @Composable () -> Unit> {

    override fun invoke(
        screen: CheckInComponent.Screen,
        context: ComponentContext
    ): @Composable () -> Unit = impl.resolveChild(screen, context)
}
