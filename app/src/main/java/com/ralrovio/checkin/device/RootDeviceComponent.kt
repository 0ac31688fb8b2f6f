/*
 * Defines the contract of the device section's root component. Callers supply the repositories,
 * the presentation and an output callback, and they read a model that exposes a navigation stack
 * whose children are ready-to-draw composable lambdas. The factory function keeps the
 * implementation class hidden behind the interface.
 */
package com.ralrovio.checkin.device

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.arkivanov.essenty.parcelable.Parcelize
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.device.DeviceDataRepository

interface RootDeviceComponent {

    val model: Model

    interface Dependencies {
        val deviceDataRepository : DeviceDataRepository
        val deviceDataPresentation : DeviceDataPresentation
        val output: (Output) -> Unit
    }

    sealed class Output {

    }

    interface Model {
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
    }

    /**
     * Screens are Parcelable so that the stack configuration can be saved and restored with
     * instance state.
     */
    sealed class Screen : Parcelable {
        @Parcelize
        data object Diagnostic : Screen()
    }
}

@Suppress("FunctionName")
fun RootDeviceComponent(context: ComponentContext, dependencies: RootDeviceComponent.Dependencies): RootDeviceComponent =
    RootDeviceComponentImpl(context, dependencies)
