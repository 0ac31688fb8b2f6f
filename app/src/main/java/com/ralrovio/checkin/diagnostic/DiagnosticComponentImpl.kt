/*
 * Hosts the diagnostic flow as a Decompose child stack and routes between its screens: the table,
 * batch information, batch testing, FAQ and Android data erasure screens, plus static waiting and
 * skeleton views. On start it stores the user, organization and store in a shared observable
 * state. It then checks credits and feature access and replaces the initial skeleton with the
 * table, the FAQ or the waiting screen. Each child is built in the stack's factory with
 * repositories taken from this component's own dependencies. Its outputs become either stack
 * navigation or outputs to the host. The shared state also keeps the latest testing and Android
 * children so the model can stop their device jobs, and it holds an is-testing flag that is
 * reported to the host whenever it changes.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.diagnostic.android.AndroidComponent
import com.ralrovio.checkin.diagnostic.android.AndroidComposable
import com.ralrovio.checkin.diagnostic.batch.DiagnosticBatchInformationComponent
import com.ralrovio.checkin.diagnostic.batch.DiagnosticBatchInformationComposable
import com.ralrovio.checkin.diagnostic.faq.DiagnosticFaqComponent
import com.ralrovio.checkin.diagnostic.faq.DiagnosticFaqComposable
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComponent
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComposable
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComposable
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureResponse
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import kotlinx.coroutines.coroutineScope

/**
 * Implements the interface by delegating ComponentContext to the given context, so lifecycle and
 * state keeping come from the host. It also delegates the dependency interface, so the
 * repositories, presentations and output used below all resolve to the passed-in dependencies.
 */
internal class DiagnosticComponentImpl(
    user: User,
    organization: Organization,
    store: Store,
    context: ComponentContext,
    dependencies: DiagnosticComponent.Dependencies
) : DiagnosticComponent, ComponentContext by context, DiagnosticComponent.Dependencies by dependencies {

    /**
     * Single source of truth for the screen. Screen configurations receive the State instance
     * current at navigation time, so a pushed screen starts from that snapshot and does not follow
     * later updates.
     */
    private val state = MutableValue(DiagnosticComponent.State())
    private val navigation = StackNavigation<DiagnosticComponent.Screen>()
    /**
     * Read-write shortcut over state.value. Every assignment publishes a new State to observers of
     * model.state, and updates are made with copy so that the other fields are kept.
     */
    private var data: DiagnosticComponent.State
        get() = state.value
        set(value) { state.value = value }

    /**
     * Exposed to the UI. The log-out, change-store, account, status-automation and printing
     * actions each clear the testing flag and emit IsTesting(false) before their navigation
     * output, so the host learns that testing has ended before it leaves this flow.
     */
    override val model: DiagnosticComponent.Model = object : DiagnosticComponent.Model {
        override val state: Value<DiagnosticComponent.State> = this@DiagnosticComponentImpl.state
        // A getter rather than an initializer, because router is declared below and is still unset
        // while this object is built. Reading it at call time returns the initialized stack.
        override val child: Value<ChildStack<DiagnosticComponent.Screen, @Composable () -> Unit>>
            get() = router

        override fun onLogOut() {
            data = data.copy(isTesting = false)
            output(DiagnosticComponent.Output.IsTesting(false))
            output(DiagnosticComponent.Output.LogOut)
        }

        override fun onChangeStore() {
            data = data.copy(isTesting = false)
            output(DiagnosticComponent.Output.IsTesting(false))
            output(DiagnosticComponent.Output.ChangeStore)
        }
        override fun onAccountInfo() {
            data = data.copy(isTesting = false)
            output(DiagnosticComponent.Output.IsTesting(false))
            // Reads data after the copy above, so the store and user sent are the ones written in
            // init.
            output(DiagnosticComponent.Output.AccountInfo(data.store, data.user))
        }

        override fun onStatusAutomation() {
            data = data.copy(isTesting = false)
            output(DiagnosticComponent.Output.IsTesting(false))
            output(DiagnosticComponent.Output.StatusAutomation(data.store, data.user, data.organization))
        }

        override fun onPrintingSettings() {
            data = data.copy(isTesting = false)
            output(DiagnosticComponent.Output.IsTesting(false))
            output(DiagnosticComponent.Output.PrintingSettings(data.store, data.user, data.organization))
        }

        override fun onStopTestingBatchTestJobs() {
            stopTestingBatchTestJobs()
        }

        override fun onStopAndroidTestingBatchTestJobs() {
            stopAndroidTestingBatchTestJobs()
        }

        override fun onTerminalSettings() {
            // Sends the current store, user and organization. It does not touch the testing flag,
            // unlike the menu actions above.
            output(DiagnosticComponent.Output.TerminalSettings(data.store, data.user, data.organization))
        }

        override fun onReportBug(reason: String) {
            // Forwards the reason unchanged and leaves the state as it is.
            output(DiagnosticComponent.Output.ReportBug(reason))
        }
    }

    /**
     * Reaches the testing child recorded in state when its screen was last created. The safe calls
     * make this a no-op if no testing screen has been built yet.
     */
    private fun stopTestingBatchTestJobs() {
        data.testComponent?.model?.onStopDeviceTestJobs()
    }

    /**
     * Same as above for the Android child, which is recorded when the Android screen is created.
     */
    private fun stopAndroidTestingBatchTestJobs() {
        data.androidTestComponent?.model?.onStopDeviceTestJobs()
    }

    /**
     * Starts on the skeleton placeholder until the access check in init navigates. With persistent
     * = true, Decompose saves and restores the stack with the component's state, so restored
     * configurations carry the State snapshot they were created with. With handleBackButton =
     * true, system back pops while more than one entry is on the stack.
     */
    private val router: Value<ChildStack<DiagnosticComponent.Screen, @Composable () -> Unit>> =
        childStack(
            source = navigation,
            initialConfiguration = DiagnosticComponent.Screen.Skeleton,
            key = "DefaultChildStack",
            persistent = true,
            handleBackButton = true,
            childFactory = ::resolveChild,
        )

    /**
     * Called by the child stack whenever a configuration needs a child, both on navigation and on
     * restore. Each branch builds the child with the given context and only the dependencies it
     * needs. The Testing and Android branches also write the new child into the shared state as a
     * side effect of creation.
     */
    @Suppress("LongMethod")
    private fun resolveChild(
        configuration: DiagnosticComponent.Screen,
        context: ComponentContext,
    ): @Composable () -> Unit =
        when (configuration) {
            is DiagnosticComponent.Screen.Table -> {
                val component = DiagnosticTableComponent(
                    context = context,
                    dependencies = object : DiagnosticTableComponent.Dependencies {
                        override val diagnosticRepository: DiagnosticRepository =
                            this@DiagnosticComponentImpl.diagnosticRepository
                        override val deviceDataRepository: DeviceDataRepository =
                            this@DiagnosticComponentImpl.deviceDataRepository
                        override val deviceDataPresentation: DeviceDataPresentation =
                            this@DiagnosticComponentImpl.deviceDataPresentation
                        override val organizationRepository: OrganizationRepository =
                            this@DiagnosticComponentImpl.organizationRepository
                        override val utilRepository: UtilRepository =
                            this@DiagnosticComponentImpl.utilRepository

                        // Output lambdas read data when the child emits, not when it was built, so
                        // a pushed screen gets the state current at that moment. Message outputs
                        // go straight to the host, while AddDiagnostic and OpenBatch push a screen
                        // on top so that back returns to this table.
                        override val output: (DiagnosticTableComponent.Output) -> Unit = {
                            when (it) {
                                is DiagnosticTableComponent.Output.AddDiagnostic -> {
                                    // Gives the stack Table, Information, so Back on the
                                    // information screen pops to this table.
                                    navigation.push(DiagnosticComponent.Screen.Information(data))
                                }
                                is DiagnosticTableComponent.Output.Error -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Error(title = it.title, message = it.message))
                                }
                                is DiagnosticTableComponent.Output.OpenBatch -> {
                                    // The batchId from the table output selects which batch the
                                    // testing screen opens.
                                    navigation.push(DiagnosticComponent.Screen.Testing(data, it.batchId))
                                }
                                is DiagnosticTableComponent.Output.Success -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Success(title = it.title, message = it.message))
                                }
                                is DiagnosticTableComponent.Output.Wait -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Wait(title = it.title, message = it.message))
                                }
                                is DiagnosticTableComponent.Output.InstallDrivers -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.InstallDrivers(driversInstalled = it.driversInstalled))
                                }
                                is DiagnosticTableComponent.Output.OpenAndroidDataErasure -> {
                                    // Pushes the Android data erasure screen. Its outputs later
                                    // replace the whole stack instead of popping it.
                                    navigation.push(DiagnosticComponent.Screen.Android(data))
                                }
                            }
                        }
                    },
                    stateBase = configuration.state,
                    user = data.user,
                    showFactoryResetResult = configuration.showFactoryResetResult
                )
                component.asContent { component.model.DiagnosticTableComposable() }
            }
            is DiagnosticComponent.Screen.Information -> {
                val component = DiagnosticBatchInformationComponent(
                    context = context,
                    dependencies = object : DiagnosticBatchInformationComponent.Dependencies {
                        override val diagnosticRepository: DiagnosticRepository =
                            this@DiagnosticComponentImpl.diagnosticRepository
                        override val vendorRepository: VendorRepository =
                            this@DiagnosticComponentImpl.vendorRepository
                        override val utilRepository: UtilRepository =
                            this@DiagnosticComponentImpl.utilRepository

                        override val output: (DiagnosticBatchInformationComponent.Output) -> Unit = {
                            when (it) {
                                is DiagnosticBatchInformationComponent.Output.Back -> {
                                    // Pop returns to the table that pushed this screen.
                                    navigation.pop()
                                }
                                is DiagnosticBatchInformationComponent.Output.Error -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Error(title = it.title, message = it.message))
                                }
                                is DiagnosticBatchInformationComponent.Output.Success -> {
                                    // Pushes Testing above Information, giving Table, Information,
                                    // Testing. The testing screen's Exit later replaces all three.
                                    navigation.push(DiagnosticComponent.Screen.Testing(data, it.batchId))
                                }
                            }
                        }
                    },
                    stateBase = configuration.state,
                )
                component.asContent { component.model.DiagnosticBatchInformationComposable() }
            }
            is DiagnosticComponent.Screen.Testing -> {
                // batchId comes from the configuration, so a stack restored from saved state
                // reopens the same batch.
                val component = TestingBatchComponent(
                    batchId = configuration.batchId,
                    context = context,
                    dependencies = object : TestingBatchComponent.Dependencies {
                        override val diagnosticRepository: DiagnosticRepository =
                            this@DiagnosticComponentImpl.diagnosticRepository
                        override val deviceDataRepository: DeviceDataRepository =
                            this@DiagnosticComponentImpl.deviceDataRepository
                        override val androidDataRepository: AndroidDataRepository =
                            this@DiagnosticComponentImpl.androidDeviceDataRepository
                        override val deviceDataPresentation: DeviceDataPresentation =
                            this@DiagnosticComponentImpl.deviceDataPresentation
                        override val androidDataPresentation: AndroidDeviceDataPresentation =
                            this@DiagnosticComponentImpl.androidDeviceDataPresentation
                        override val vendorRepository: VendorRepository =
                            this@DiagnosticComponentImpl.vendorRepository
                        override val organizationRepository: OrganizationRepository =
                            this@DiagnosticComponentImpl.organizationRepository
                        override val utilRepository: UtilRepository =
                            this@DiagnosticComponentImpl.utilRepository

                        override val output: (TestingBatchComponent.Output) -> Unit = {
                            when (it) {
                                is TestingBatchComponent.Output.Exit -> {
                                    // Replaces the entire stack with one fresh table built from
                                    // the current state, so back cannot return to the finished
                                    // batch or its information screen.
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data)) }
                                }
                                is TestingBatchComponent.Output.Error -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Error(title = it.title, message = it.message))
                                }
                                is TestingBatchComponent.Output.Success -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Success(title = it.title, message = it.message))
                                }
                                is TestingBatchComponent.Output.DeviceActivationSuccess -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.DeviceActivation(title = it.title, message = it.message, success = true))
                                }
                                is TestingBatchComponent.Output.DeviceActivationError -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.DeviceActivation(title = it.title, message = it.message, success = false))
                                }
                                is TestingBatchComponent.Output.IsTesting -> {
                                    // Written before forwarding so that the flag in state matches
                                    // what the host is told. The menu actions later set it back to
                                    // false.
                                    data = data.copy(isTesting = it.active)
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.IsTesting(it.active))
                                }
                                is TestingBatchComponent.Output.Warning -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Warning(title = it.title, message = it.message))
                                }
                                is TestingBatchComponent.Output.Wait -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Wait(title = it.title, message = it.message))
                                }
                            }
                        }
                    },
                    stateBase = configuration.state,
                    user = data.user,
                )
                // Written during child creation, so each newly created testing child replaces any
                // earlier reference and onStopTestingBatchTestJobs reaches it. Because this runs
                // inside the stack's factory, observers of state see a new value every time this
                // screen is created.
                data = data.copy(testComponent = component)
                component.asContent { TestingBatchComposable(component.model) }
            }
            is DiagnosticComponent.Screen.Faq -> {
                val component = DiagnosticFaqComponent(
                    context = context,
                    dependencies = object : DiagnosticFaqComponent.Dependencies {
                        override val diagnosticRepository: DiagnosticRepository =
                            this@DiagnosticComponentImpl.diagnosticRepository
                        override val output: (DiagnosticFaqComponent.Output) -> Unit = {
                            when (it) {
                                is DiagnosticFaqComponent.Output.Success -> {
                                    // FAQ success swaps the whole stack for the waiting view,
                                    // dropping the FAQ from the back history.
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Waiting) }
                                }

                                is DiagnosticFaqComponent.Output.RedirectToDiagnostic -> {
                                    // Replaces the FAQ with a lone table screen built from the
                                    // current state.
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data)) }
                                }
                                is DiagnosticFaqComponent.Output.Error -> {
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Error(title = it.title, message = it.message))
                                }
                            }
                        }
                    },
                    stateBase = configuration.state,
                    user = data.user
                )
                component.asContent { component.model.DiagnosticFaqComposable() }
            }
            is DiagnosticComponent.Screen.Waiting -> ComposableSingletonsDiagnosticComponent.diagnosticWaitingLambda
            is DiagnosticComponent.Screen.Skeleton -> ComposableSingletonsDiagnosticComponent.diagnosticSkeletonLambda
            is DiagnosticComponent.Screen.Android -> {
                // Gets the Android data repository and presentation under names that differ from
                // the ones in this component's dependencies.
                val component = AndroidComponent(
                    context = context,
                    dependencies = object : AndroidComponent.Dependencies {
                        override val deviceDataRepository: AndroidDataRepository =
                            this@DiagnosticComponentImpl.androidDeviceDataRepository
                        override val deviceDataPresentation: AndroidDeviceDataPresentation =
                            this@DiagnosticComponentImpl.androidDeviceDataPresentation
                        override val organizationRepository: OrganizationRepository =
                            this@DiagnosticComponentImpl.organizationRepository
                        override val utilRepository: UtilRepository =
                            this@DiagnosticComponentImpl.utilRepository
                        override val customerRepository: CustomerRepository =
                            this@DiagnosticComponentImpl.customerRepository
                        override val checkInRepository: CheckInRepository =
                            this@DiagnosticComponentImpl.checkInRepository

                        override val output: (AndroidComponent.Output) -> Unit = {
                            when (it) {
                                is AndroidComponent.Output.Back -> {
                                    // Every Android outcome rebuilds the stack as a single table
                                    // screen rather than popping. Success and failure differ only
                                    // in the boolean given to the table configuration.
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data)) }
                                }
                                is AndroidComponent.Output.FactoryResetSuccess -> {
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data, true)) }
                                }
                                is AndroidComponent.Output.FactoryResetError -> {
                                    // The error is sent to the host before navigation, so the
                                    // message is raised while the Android screen is being
                                    // replaced.
                                    this@DiagnosticComponentImpl.output(DiagnosticComponent.Output.Error(it.title, it.message))
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data, false)) }
                                }
                            }
                        }
                    },
                    stateBase = configuration.state
                )
                // Same pattern as the testing child: the latest Android child is kept in state so
                // onStopAndroidTestingBatchTestJobs can reach it.
                data = data.copy(androidTestComponent = component)
                component.asContent { AndroidComposable(component.model) }
            }
        }

    init {
        // Filled in before the launch below, because getAdCoins, the menu outputs and the screen
        // configurations all read store, user and organization from the state.
        data = data.copy(
            user = user,
            organization = organization,
            store = store
        )
        // Opens the table when credits are left, otherwise the FAQ or the waiting screen.
        resumePauseLaunch {
            // The credits lookup runs and completes before the access lookup starts; both run one
            // after the other in this coroutine.
            val currentAdCoins = getAdCoins()
            val result = diagnosticRepository.findDiagnosticFeatureAccess(store.verifiedId())
            // An Error result is reported to the host and navigates nowhere, so the stack stays on
            // its current entry.
            when (result) {
                is DiagnosticFeatureResponse.Success -> {
                    when {
                        // The table opens if either count is positive. For example, creditLogs 0
                        // with 3 ad coins gives the table. With both at 0, showDiagnosticFaq true
                        // gives the FAQ and false gives the waiting screen. Because the check uses
                        // <=, negative counts behave like zero.
                        result.diagnosticAccess.creditLogs <= 0 && currentAdCoins <= 0 -> {
                            when {
                                result.diagnosticAccess.showDiagnosticFaq -> {
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Faq(data)) }
                                }
                                else -> {
                                    navigation.navigate { listOf(DiagnosticComponent.Screen.Waiting) }
                                }
                            }
                        }
                        else -> {
                            navigation.navigate { listOf(DiagnosticComponent.Screen.Table(data)) }
                        }
                    }
                }
                is DiagnosticFeatureResponse.Error -> {
                    // A missing error body gives an empty message under the localized generic
                    // title.
                    output(DiagnosticComponent.Output.Error(title = MR.strings.unexpected_error.localized(), message = result.data?.message ?: ""))
                }
            }
        }
    }
    /**
     * Reads the store from state, which init fills before this can run. Any error response counts
     * as 0 coins, so a failed lookup leaves the screen choice to creditLogs alone.
     */
    private suspend fun getAdCoins(): Int = coroutineScope {
        val diagnosticCreditsResponse = organizationRepository.findDiagnosticCredits(
            state.value.store.verifiedId(),
            state.value.store.organizationId
        )
        when (diagnosticCreditsResponse) {
            is DiagnosticCreditsResponse.Success -> {
                // On success the credits count is returned as is, with no clamping, so a negative
                // value reaches the check in init unchanged.
                diagnosticCreditsResponse.diagnosticCredits
            }
            is DiagnosticCreditsResponse.Error -> {
                0
            }
        }
    }
}
