/*
 * Declares the contract of the diagnostic screen component as nested types. Events are its inputs,
 * and Output values are what it reports outward through the output callback in Dependencies. Model
 * joins the two by extending Events while exposing an observable State and a stack of child
 * screens. State bundles the user, organization and store with the optional testing components,
 * and every Screen except Waiting and Skeleton carries its own State. Dependencies lists the
 * repositories and presentations an implementation receives.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.ralrovio.checkin.diagnostic.android.AndroidComponent
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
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

interface DiagnosticComponent {

    /**
     * The single entry point for callers, who observe state and the child stack on it and call
     * events on the same object.
     */
    val model: Model

    // declaring the inputs(events) of the component.
    interface Events {
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        fun onStopTestingBatchTestJobs()
        fun onStopAndroidTestingBatchTestJobs()
        fun onTerminalSettings()
        /**
         * The only event that takes an argument; Output.ReportBug has the same reason field.
         */
        fun onReportBug(reason: String)
    }

    // declaring the outputs of the component.
    sealed class Output {
        /**
         * Data objects here carry no payload, so LogOut and ChangeStore compare equal by type and
         * print their names.
         */
        data object LogOut: Output()
        data object ChangeStore: Output()
        /**
         * Unlike StatusAutomation, PrintingSettings and TerminalSettings, AccountInfo carries no
         * Organization.
         */
        class AccountInfo(val store: Store, val user: User): Output()
        class StatusAutomation(val store: Store, val user: User, val organization: Organization): Output()
        class PrintingSettings(val store: Store, val user: User, val organization: Organization): Output()
        /**
         * Success, Error, Warning and Wait share the title and message shape, and as plain classes
         * they use reference equality.
         */
        class Success(val title: String, val message: String): Output()
        class Error(val title: String, val message: String): Output()
        class Warning(val title: String, val message: String): Output()
        class Wait(val title: String, val message: String): Output()
        class IsTesting(val active: Boolean): Output()
        class InstallDrivers(val driversInstalled: Boolean): Output()
        /**
         * Carries its outcome in the success flag instead of being split into Success and Error
         * outputs.
         */
        class DeviceActivation(val title: String, val message: String, val success: Boolean): Output()
        class TerminalSettings(val store: Store, val user: User, val organization: Organization): Output()
        class ReportBug(val reason: String): Output()
    }

    // the model owned by the component.
    interface Model: Events {
        /**
         * A Decompose Value, so subscribers receive the current State and each later one.
         */
        val state: Value<State>
        /**
         * Each entry pairs a Screen configuration with a composable lambda that renders it, and
         * the top entry is the active screen.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
    }

    // declaring the states of the component.
    // the state is own by the model.
    data class State(
        val user: User = User("", "", "", "", "", "", false, false),
        val organization: Organization = Organization(0, "", "", null, null, false, true),
        val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
        val testComponent: TestingBatchComponent? = null,
        val androidTestComponent: AndroidComponent? = null,
        val isTesting: Boolean = false,
    )

    // declaring the screens of the model.
    sealed class Screen: Parcelable {
        /**
         * Only Table has the extra showFactoryResetResult flag, which is false unless it is given.
         */
        class Table(val state: State, val showFactoryResetResult: Boolean = false) : Screen()
        class Information(val state: State) : Screen()
        /**
         * Testing also needs a batchId string beside the State.
         */
        class Testing(val state: State, val batchId: String): Screen()
        class Faq(val state: State): Screen()
        data object Waiting : Screen()
        data object Skeleton : Screen()
        class Android(val state: State): Screen()
    }

    // declaring the dependencies of the component.
    // the model dependencies.
    interface Dependencies {
        /**
         * The function the parent supplies to receive every Output the component emits.
         */
        val output: ((Output) -> Unit)
        val vendorRepository: VendorRepository
        val diagnosticRepository: DiagnosticRepository
        val deviceDataRepository: DeviceDataRepository
        val deviceDataPresentation: DeviceDataPresentation
        /**
         * The Android-specific repository and presentation, kept beside the general device pair
         * above.
         */
        val androidDeviceDataRepository: AndroidDataRepository
        val androidDeviceDataPresentation: AndroidDeviceDataPresentation
        val organizationRepository: OrganizationRepository
        val utilRepository: UtilRepository
        val customerRepository: CustomerRepository
        val checkInRepository: CheckInRepository
    }
}
