/*
 * Declares the contract for a check-in flow built on Decompose: the Output messages it sends to
 * its parent, the user events its model accepts, the screens of its child stack, the State it
 * exposes and the repositories it needs. A parent creates it with the CheckInComponent factory
 * function, passing a ComponentContext and a Dependencies bundle whose output callback receives
 * Output values. The Model exposes a ChildStack of Screen configurations, each rendered as a
 * composable, plus a Value<State> for the UI to observe.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestComponent
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.arkivanov.decompose.ComponentContext

interface CheckInComponent {
    val model: Model
    /**
     * Messages for the parent, delivered through Dependencies.output. Success, Error, Warning and
     * Wait each carry a title and a message; the other variants signal navigation requests or flag
     * changes.
     */
    sealed class Output {
        class Success(val title: String, val message: String) : Output()
        class Error(val title: String, val message: String) : Output()
        class Warning(val title: String, val message: String) : Output()
        class Wait(val title: String, val message: String) : Output()
        data object LogOut: Output()
        data object ChangeStore: Output()
        class AccountInfo(val store: Store, val user: User) : Output()
        class StatusAutomation(val store: Store, val user: User, val organization: Organization) : Output()
        class PrintingSettings(val store: Store, val user: User, val organization: Organization) : Output()
        class IsTesting(val active: Boolean) : Output()
        class InstallDrivers(val driversInstalled: Boolean) : Output()
        /**
         * checkInId defaults to null, so a status edit can be sent with only a status id.
         */
        class OnEditStatus(val statusId: Int, val checkInId: String? = null) : Output()
        class UploadingFiles(val value: Boolean) : Output()
        data object Leads: Output()

    }
    /**
     * Model extends Events, so the same object both exposes state and receives these UI actions.
     */
    interface Events {
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        fun onStopCheckInTestJobs()
    }

    interface Model : Events {
        /**
         * Each stack entry pairs a Screen configuration with the composable that renders it.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
        val state: Value<State>
    }
    /**
     * Stack configurations are Parcelable so Decompose can save and restore them. Parameterless
     * screens are data objects; the others carry per-screen arguments such as whether to check the
     * IMEI or the Android device colour.
     */
    sealed class Screen : Parcelable{
        class TypeDevice(val state: State) : Screen()
        data object SelectFormDevice : Screen()
        data object AutomaticTestInitialForm : Screen()
        data object AutomaticTestAndroidInitialForm : Screen()
        class ConnectDeviceIOS(val checkIMEI: Boolean) : Screen()
        class ConnectDeviceAndroid(val checkIMEI: Boolean, val deviceColor: String) : Screen()
        class ReviewDeviceIOS(val state: State, val checkIMEI: Boolean) : Screen()
        class ReviewDeviceAndroid(val state: State, val checkIMEI: Boolean, val deviceColor: String) : Screen()
        class TestDevice(val state: State, val checkInTest: DeviceTestDataRepository, val isSkeleton: Boolean) : Screen()
        class TestAndroid(val state: State, val checkInTest: AndroidDeviceTestDataRepository) : Screen()
        class ManualTestForm(val device: DeviceTypes) : Screen()
    }
    /**
     * Every field has a default, so a State can be built with no arguments: the user has five
     * empty strings and two false flags, both test components and the lead are null, and
     * infoEdited is empty.
     */
    data class State(
        val user: User = User("", "", "", "", "", "", false, false),
        val organization: Organization = Organization(),
        val store: Store = Store(),
        val deviceCheckIn: DeviceCheckIn = DeviceCheckIn(),
        val testComponent: CheckInTestComponent? = null,
        val testAndroidComponent: CheckInTestAndroidComponent? = null,
        val isTesting: Boolean = false,
        val isUploadingFiles: Boolean = false,
        val infoEdited: Map<String, String> = emptyMap(),
        val lead: Lead? = null
    )
    /**
     * Bundles the output callback with the repositories and presentation objects the component
     * needs.
     */
    interface Dependencies{
        val output : (Output) -> Unit
        val checkInRepository: CheckInRepository
        val deviceDataRepository: DeviceDataRepository
        val androidDataRepository: AndroidDataRepository
        val deviceDataPresentation: DeviceDataPresentation
        val androidDeviceDataPresentation: AndroidDeviceDataPresentation
        val customerRepository: CustomerRepository
        val userRepository: UserRepository
        val organizationRepository: OrganizationRepository
        val inventoryRepository: InventoryRepository
        val utilRepository: UtilRepository
    }
}

/**
 * Shares the interface's name so callers build the component as CheckInComponent(...). checkInId
 * and lead default to null; because checkInId comes before context, callers that omit it must pass
 * the later arguments by name. All arguments go to CheckInComponentImpl in the same order.
 */
fun CheckInComponent(
    user: User,
    organization: Organization,
    store: Store,
    checkInId: String? = null,
    context: ComponentContext,
    dependencies: CheckInComponent.Dependencies,
    lead: Lead? = null,
): CheckInComponent =
    CheckInComponentImpl(
        user,
        organization,
        store,
        checkInId,
        context,
        dependencies,
        lead
    )
