/*
 * Implements the device root by building a Decompose child stack that starts on the diagnostic
 * screen and turns each configuration into a composable lambda. Delegating to the context and the
 * dependencies gives the class lifecycle and repositories as its own members, which the child
 * factory passes on to the diagnostic component.
 */
package com.ralrovio.checkin.device

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComposable
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.device.DeviceDataRepository

internal class RootDeviceComponentImpl(
    context: ComponentContext,
    dependencies: RootDeviceComponent.Dependencies
) : RootDeviceComponent, ComponentContext by context, RootDeviceComponent.Dependencies by dependencies {

    private val navigation = StackNavigation<RootDeviceComponent.Screen>()

    /**
     * With handleBackButton set to true, a back press pops the top screen whenever the stack holds
     * more than one entry.
     */
    private val router: Value<ChildStack<RootDeviceComponent.Screen, @Composable () -> Unit>> =
        childStack(
            source = navigation,
            initialConfiguration = RootDeviceComponent.Screen.Diagnostic,
            handleBackButton = true,
            childFactory = ::resolveChild,
        )

    override val model: RootDeviceComponent.Model = object : RootDeviceComponent.Model {
        override val child: Value<ChildStack<RootDeviceComponent.Screen, (@Composable () -> Unit)>>
            get() = router
    }

    private fun resolveChild(screen: RootDeviceComponent.Screen, context: ComponentContext): @Composable () -> Unit = when (screen) {
        is RootDeviceComponent.Screen.Diagnostic -> {
            {
                // The component is built inside the lambda, so it is constructed each time the
                // lambda runs, using the child context that the stack supplies for this screen.
                val component = DeviceDiagnosticComponent(
                    context,
                    dependencies = object : DeviceDiagnosticComponent.Dependencies {
                        // A qualified this is needed here, because inside the anonymous object the
                        // bare names would refer to the object's own properties.
                        override val deviceDataRepository: DeviceDataRepository = this@RootDeviceComponentImpl.deviceDataRepository
                        override val deviceDataPresentation: DeviceDataPresentation = this@RootDeviceComponentImpl.deviceDataPresentation
                    }
                )
                component.model.DeviceDiagnosticComposable()
            }
        }
    }
}
