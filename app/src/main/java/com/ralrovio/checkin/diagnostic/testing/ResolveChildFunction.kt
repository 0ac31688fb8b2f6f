/*
 * Wraps a TestingBatchComponentImpl as a two-argument function object that turns a screen and its
 * component context into composable content by handing both to resolveChild.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext

private class ResolveChildFunction(
    private val receiver: TestingBatchComponentImpl
) : (TestingBatchComponent.Screen, ComponentContext) -> @Composable () -> Unit {
    override fun invoke(
        screen: TestingBatchComponent.Screen,
        context: ComponentContext
    ): @Composable () -> Unit =
        receiver.resolveChild(screen, context)
}
