/*
 * Declares the contract of the app's root navigation component, its screen configurations, its
 * dependencies and its observable state. A caller reads `model.child`, whose active entry pairs a
 * `Screen` with the composable lambda that draws it. The caller also reads `model.state` for
 * values shown around those screens, such as server selection, the update alert and a
 * notification. User actions flow back through the `Events` methods that `Model` inherits. Every
 * repository and presentation the component needs arrives at once through `Dependencies`, so the
 * component holds no other way of obtaining them.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.model.user.UserReady
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.repository.replycentral.reports.ReportsRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.users.UsersRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.leads.repository.LeadsRepository

interface RootComponent {

    val model: Model

    /**
     * Each screen's data travels inside its configuration, which must be `Parcelable` so that
     * Decompose can save and restore the navigation stack.
     */
    sealed class Screen : Parcelable {
        /**
         * Holds the user name and email for the screen shown when an account's email has not been
         * migrated.
         */
        class EmailNotMigrated(val userName: String, val email: String) : Screen()

        data object Login : Screen()

        data object Device : Screen()

        /**
         * Carries the already loaded user, organization and store list, so this screen needs no
         * further lookup before choosing a store.
         */
        class StoreSelector(
            val user: User,
            val organization: Organization,
            val stores: List<Store>
        ) : Screen()

        class Dashboard(
            val userReady: UserReady,
        ) : Screen()
    }

    /**
     * These are one-way commands from the UI and return nothing; any outcome shows up through
     * `state` or `child`.
     */
    interface Events {
        fun onSignOutClick()

        fun initializeNotification()

        fun onSetLanguage(language: String)
    }

    /**
     * Extends `Events`, so one object gives the UI both the values it observes and the handlers it
     * calls.
     */
    interface Model : Events {
        /**
         * Each child's instance is a composable lambda, so rendering the active screen only means
         * invoking that lambda.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>

        val state: Value<State>
    }

    interface Dependencies {

        val authRepository: AuthRepository;
        val deviceDataRepository: DeviceDataRepository;
        val androidDataRepository: AndroidDataRepository;
        val checkInRepository: CheckInRepository;
        val deviceDataPresentation: DeviceDataPresentation;
        val androidDataPresentation: AndroidDeviceDataPresentation
        val customerRepository: CustomerRepository
        val vendorRepository: VendorRepository
        val userRepository: UserRepository
        val organizationRepository: OrganizationRepository
        val diagnosticRepository: DiagnosticRepository
        val utilRepository: UtilRepository
        val inventoryRepository: InventoryRepository
        val tradeInsRepository: TradeInsRepository
        val pusherRepository: PusherRepository
        val leadsRepository: LeadsRepository
        val deviceRepository: DeviceRepository
        val paymentsRepository: PaymentsRepository
        val replyCentralRepository: ReplyCentralRepository
        val reportsRepository: ReportsRepository
        val usersRepository: UsersRepository


    }

    /**
     * The defaults describe the state before anything is loaded: no dialogs, empty lists, no user,
     * organization or notification, and an empty version string.
     */
    data class State(
        val showServerSelection: Boolean = false,
        val organizations: List<Organization> = emptyList(),
        val showUpdateAlert: Boolean = false,
        val appVersion: String = "",
        val notification: Notification? = null,
        val user: User? = null,
        val organization: Organization? = null,
        val stores: List<Store> = emptyList(),
    )
}
