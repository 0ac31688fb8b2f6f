/*
 * Runs a three-step Android check-in flow in a Decompose child stack: connect the device, review
 * it, then test and erase it. The stack starts at ConnectDevice with an empty uuid. Each child's
 * output callback either changes the stack (push or full reset) or passes a result up to the
 * parent through the delegated output. A MutableValue holds the store taken from the parent state
 * and, once the test screen exists, the test component that onStopDeviceTestJobs reaches.
 */
package com.ralrovio.checkin.diagnostic.android

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComposable
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComposable
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.diagnostic.verifiedId

/**
 * Delegates ComponentContext and Dependencies, so lifecycle, repositories and output are used here
 * without qualification; the child dependency objects copy those repositories through
 * this@AndroidComponentImpl.
 */
internal class AndroidComponentImpl(
    context: ComponentContext,
    dependencies: AndroidComponent.Dependencies,
    stateBase: DiagnosticComponent.State
) : AndroidComponent, ComponentContext by context, AndroidComponent.Dependencies by dependencies {

    /**
     * Holds the store fields and the current test component; it is not exposed through the model,
     * which only publishes the router.
     */
    private val state: MutableValue<AndroidComponent.State> =
        MutableValue(AndroidComponent.State())
    private val navigation = StackNavigation<AndroidComponent.Screen>()
    /**
     * With persistent = true the stack is saved through the state keeper under this key. With
     * handleBackButton = true, back presses pop the top screen while more than one is stacked.
     */
    private val router = childStack(
        source = navigation,
        initialStack = { listOf(AndroidComponent.Screen.ConnectDevice("")) },
        key = "DefaultChildStack",
        childFactory = ::resolveChild,
        handleBackButton = true,
        persistent = true
    )

    /**
     * Each write replaces the whole State, so callers update it with copy to keep the other
     * fields.
     */
    private var data: AndroidComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Runs once at construction, before any screen asks for data, so storeId and store are set
     * from the parent's state first.
     */
    init {
        data = data.copy(
            storeId = stateBase.store.verifiedId(),
            store = stateBase.store
        )
    }

    /**
     * The parent renders child and calls onStopDeviceTestJobs; both act on the same router and
     * state as the output callbacks below.
     */
    override val model = object : AndroidComponent.Model {

        override val child: Value<ChildStack<AndroidComponent.Screen, @Composable () -> Unit>> =
            router

        override fun onStopDeviceTestJobs() {
            stopDeviceTestJobs()
        }

    }

    /**
     * Does nothing until a TestDevice child has been created and stored in data, because every
     * step of the chain is a safe call.
     */
    private fun stopDeviceTestJobs() {
        data.testComponent?.model?.onStopJobs()
    }

    /**
     * Called by childStack for each configuration it must build, including ones restored from
     * saved state; it returns the Compose content for that screen.
     */
    private fun resolveChild(screen: AndroidComponent.Screen, context: ComponentContext): @Composable () -> Unit =
        when (screen) {

            is AndroidComponent.Screen.ConnectDevice -> {
                val component =
                    CheckInConnectAndroidDeviceComponent(
                        context = context,
                        dependencies = object : CheckInConnectAndroidDeviceComponent.Dependencies {
                            // ReviewDeviceAndroid pushes LoadingDevice, so the stack goes from
                            // [ConnectDevice("")] to [ConnectDevice(""), LoadingDevice].
                            // DeviceConnected and DevicePaired are ignored, and Back leaves the
                            // whole flow through the parent's output.
                            override val output: (CheckInConnectAndroidDeviceComponent.Output) -> Unit =
                                { output ->
                                    when (output) {
                                        is CheckInConnectAndroidDeviceComponent.Output.ReviewDeviceAndroid -> navigation.push(
                                            AndroidComponent.Screen.LoadingDevice
                                        )
                                        is CheckInConnectAndroidDeviceComponent.Output.DeviceConnected,
                                        is CheckInConnectAndroidDeviceComponent.Output.DevicePaired -> {
                                        }
                                        is CheckInConnectAndroidDeviceComponent.Output.Back -> this@AndroidComponentImpl.output(
                                            AndroidComponent.Output.Back
                                        )
                                    }
                                }

                        },
                        uuid = screen.uuid,
                    )
                // Ties the composable to this child component so it shows the model created for
                // this stack entry.
                component.asContent {
                    component.model.CheckInConnectAndroidDeviceComposable()
                }
            }

            is AndroidComponent.Screen.LoadingDevice -> {
                val component =
                    CheckInReviewAndroidComponent(
                        context = context,
                        dependencies = object : CheckInReviewAndroidComponent.Dependencies {
                            override val deviceDataRepository =
                                this@AndroidComponentImpl.deviceDataRepository
                            override val organizationRepository =
                                this@AndroidComponentImpl.organizationRepository
                            // The review step gets no check-in repository, unlike the test step,
                            // which passes the delegated one.
                            override val checkInRepository = null
                            override val output: (CheckInReviewAndroidComponent.Output) -> Unit =
                                { output ->
                                    when (output) {
                                        is CheckInReviewAndroidComponent.Output.Cancel -> navigation.navigate {
                                            // Cancel replaces the entire stack with a fresh root
                                            // instead of popping. For example, [ConnectDevice(""),
                                            // LoadingDevice] becomes [ConnectDevice("")], so the
                                            // connect screen starts again with an empty uuid.
                                            listOf(
                                                AndroidComponent.Screen.ConnectDevice("")
                                            )
                                        }
                                        is CheckInReviewAndroidComponent.Output.FinishSkeleton -> {}
                                        is CheckInReviewAndroidComponent.Output.Finish -> {
                                            // Carries the review's checkInTest into the next
                                            // configuration, so the test screen gets it as
                                            // screen.deviceTest; the stack then holds three
                                            // entries.
                                            navigation.push(AndroidComponent.Screen.TestDevice(output.checkInTest))
                                        }
                                        else -> {}
                                    }
                                }

                        },
                        deviceCheckIn = DeviceCheckIn(),
                        deviceColor = "",
                        stateBase = null,
                    )
                component.asContent {
                    CheckInReviewAndroidComposable(component.model)
                }
            }

            is AndroidComponent.Screen.TestDevice -> {
                val component =
                    CheckInTestAndroidComponent(
                        context = context,
                        dependencies = object : CheckInTestAndroidComponent.Dependencies {
                            override val organizationRepository =
                                this@AndroidComponentImpl.organizationRepository
                            override val deviceDataRepository =
                                this@AndroidComponentImpl.deviceDataRepository
                            override val deviceDataPresentation =
                                this@AndroidComponentImpl.deviceDataPresentation
                            override val customerRepository =
                                this@AndroidComponentImpl.customerRepository
                            override val utilRepository = this@AndroidComponentImpl.utilRepository
                            override val checkInRepository = this@AndroidComponentImpl.checkInRepository
                            // Cancel is mapped to the parent's Back, so it exits the flow rather
                            // than returning to the review screen. Factory reset results are
                            // forwarded with their title and message, and any other output is
                            // dropped.
                            override val output: (CheckInTestAndroidComponent.Output) -> Unit =
                                { output ->
                                    when (output) {
                                        is CheckInTestAndroidComponent.Output.Cancel -> this@AndroidComponentImpl.output(
                                            AndroidComponent.Output.Back
                                        )
                                        is CheckInTestAndroidComponent.Output.FactoryResetSuccess -> this@AndroidComponentImpl.output(
                                            AndroidComponent.Output.FactoryResetSuccess
                                        )
                                        is CheckInTestAndroidComponent.Output.FactoryResetError -> this@AndroidComponentImpl.output(
                                            AndroidComponent.Output.FactoryResetError(
                                                output.title,
                                                output.message
                                            )
                                        )
                                        else -> {}
                                    }
                                }

                        },
                        deviceCheckIn = DeviceCheckIn(),
                        store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
                        checkInTestData = screen.deviceTest,
                    )
                // Stored so onStopDeviceTestJobs can reach this child. The field is overwritten
                // whenever a TestDevice child is built again, for example after the stack is
                // restored.
                data = data.copy(
                    testComponent = component
                )
                component.asContent {
                    // This step renders the erase composable against the test component's model.
                    AndroidEraseComposable(model = component.model)
                }
            }

        }

}
