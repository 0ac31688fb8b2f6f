/*
 * Defines the contract for the dashboard: a Decompose child stack of screens keyed by `Screen`
 * configurations, an observable `State` snapshot, the user actions the UI can trigger, and the
 * repositories the component needs. The parent supplies `Dependencies`, including an `output`
 * callback through which the dashboard reports navigation-level results such as logging out. The
 * top-level `DashboardComponent` function is the only construction path shown, and it hands
 * everything to `DashboardComponentImpl`. The UI reads `model.child` to render the active screen
 * and `model.state` for everything else, and it calls the `Events` methods to act.
 */
package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.ChangeFeatureEnum
import com.ralrovio.checkin.model.ScreenState
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.model.user.UserReady

interface DashboardComponent {

    /**
     * The single entry point for the UI, combining the observable values with the event methods.
     */
    val model: Model

    /**
     * Results the dashboard cannot handle itself; they are delivered through
     * `Dependencies.output`, and the receiver decides what each of the three cases means.
     */
    sealed class Output {
        data object ChangeStore : Output()
        data object LogOut : Output()
        data object AccountDisabled : Output()
    }

    /**
     * Configurations for the child stack. They are `Parcelable` so Decompose can save and restore
     * the stack. The data objects compare equal by value, while the plain classes compare by
     * instance identity, so two configurations built from the same user and store are not equal.
     */
    sealed class Screen : Parcelable {
        data object Loading : Screen()
        class CheckIns(val user: User, val store: Store) : Screen()
        class Diagnostic(val user: User, val organization: Organization, val store: Store) : Screen()
        class Buyback(val user: User, val store: Store) : Screen()
        class BuybackManager(val user: User, val store: Store) : Screen()
        class LeadsBoostStore(val user: User, val store: Store) : Screen()
        class LeadsRepairStore(val user: User, val store: Store) : Screen()
        class LeadsManager(val user: User, val store: Store) : Screen()
        class ReviewsManager(val user: User, val store: Store) : Screen()
        class ReportsManager(val user: User, val organization: Organization) : Screen()
        class ReplyCentral(val user: User, val store: Store) : Screen()
        class Reports(val user: User, val store: Store) : Screen()
        class Customers(val user: User, val store: Store) : Screen()
        class Users(val user: User, val store: Store) : Screen()
        class Expenses(val user: User, val store: Store) : Screen()
        data object WebApp : Screen()
        class Settings(val store: Store, val user: User) : Screen()
        /**
         * `selectAccountInfo` defaults to false when the caller omits it.
         */
        class AccountInfo(val store: Store, val user: User, val selectAccountInfo: Boolean = false) : Screen()
        /**
         * `statusId` is required, while `checkInId` stays null unless a specific check-in is
         * targeted.
         */
        class StatusInfo(val store: Store, val organization: Organization, val user: User, val statusId: Int, val checkInId: String? = null) : Screen()
        class PrintingInfo(val store: Store, val organization: Organization, val user: User, val checkInId: String? = null) : Screen()
        class Inventory(val user: User, val organization: Organization, val store: Store) : Screen()
        class TerminalSettings(val store: Store, val organization: Organization, val user: User) : Screen()
    }

    /**
     * An immutable snapshot, so updates are made by copying. `selectedId` defaults to `feature`
     * only at construction: `State(user, org, store)` gives both as `CHECK_INS`, but a later
     * `copy(feature = X)` keeps the old `selectedId` unless it is passed too. `isMac` is likewise
     * evaluated from `Environment.os` when a `State` is built without it, and `copy` carries the
     * existing value forward.
     */
    data class State(
        val user: User,
        val organization: Organization,
        val store: Store,
        val totalStores: Int = 1,
        val screenState: ScreenState = ScreenState.Loading,
        val notification: Notification? = null,
        val activateChangeFeatureAlert: Boolean = false,
        val featuresAllowed: List<CheckinFeatureTypes> = listOf(),
        val testBatchComponent: DiagnosticComponent? = null,
        val testCheckInComponent: CheckInComponent? = null,
        val feature: CheckinFeatureTypes = CheckinFeatureTypes.CHECK_INS,
        val selectedId: CheckinFeatureTypes = feature,//To set on load and then to know which button was selected
        val isMac: Boolean = Environment.os == OS.DARWIN,
        val appVersion: String = "",
        val showDriversNotInstalled: Boolean = false,
        val changeFeatureEnum: ChangeFeatureEnum = ChangeFeatureEnum.TESTING_MODE,
        val loading: Boolean = false,
        val logo: ImageBitmap? = null,
        val showCreateStripeAccountModal: Boolean = false,
        val stripeStatus: StripeStatusLink? = null,
        val stripeAccountId: String? = null,
        val bannerAlert: Boolean = false,
    )

    /**
     * Actions the UI can trigger. `onInstallDrivers` is a suspend function returning a Boolean, so
     * callers must invoke it from a coroutine and wait for the result.
     */
    interface Events {
        fun setFeature(id: CheckinFeatureTypes)
        fun initializeNotification()
        fun onCreateUserFeedback(reason: String)
        fun setChangeFeatureScreen(value: Boolean)
        fun storeLastSelectedFeature(value: CheckinFeatureTypes)
        fun setSelectedFeature(value: CheckinFeatureTypes)
        fun stopTestingJobsFromDashboard()
        suspend fun onInstallDrivers():Boolean
        fun onSetLanguage(lang:String)
        fun setStripeAccountModal(value :Boolean)
        fun createStripeAccount()
        fun createStripeAccountLink()
        fun openStripeDashboard()
        fun openSettings()

    }

    interface Model : Events {
        /**
         * Each stack entry pairs a `Screen` configuration with the composable that renders it, and
         * observers are notified when the stack changes.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
        val state: Value<State>
    }

    /**
     * Everything the implementation needs from outside, gathered so the parent can supply it in
     * one object.
     */
    interface Dependencies {
        val checkInRepository: CheckInRepository
        val vendorRepository: VendorRepository
        val deviceDataRepository: DeviceDataRepository
        val androidDataRepository: AndroidDataRepository
        val deviceDataPresentation: DeviceDataPresentation
        val androidDeviceDataPresentation: AndroidDeviceDataPresentation
        val customerRepository:CustomerRepository
        val userRepository:UserRepository
        val organizationRepository: OrganizationRepository
        val diagnosticRepository: DiagnosticRepository
        val utilRepository: UtilRepository
        val inventoryRepository: InventoryRepository
        val pusherRepository: PusherRepository
        val paymentsRepository: PaymentsRepository
        /**
         * The only channel back to the parent; each `Output` value is passed to this function.
         */
        val output: (Output) -> Unit
    }
}

/**
 * A factory named like the interface, so callers get a `DashboardComponent` without referencing
 * `DashboardComponentImpl`. It forwards its arguments in the same order. `setLanguage` is a
 * callback supplied by the caller, alongside the `onSetLanguage` event.
 */
fun DashboardComponent(
    context: ComponentContext,
    dependencies: DashboardComponent.Dependencies,
    userState: UserReady,
    appVersion: String,
    setLanguage: (String) -> Unit
): DashboardComponent = DashboardComponentImpl(
    context,
    dependencies,
    userState,
    appVersion,
    setLanguage
)
