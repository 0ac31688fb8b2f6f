/*
 * Runs the check-in dashboard: a Model turns UI events into copies of the component's data, and
 * Compose functions draw the screen from its state. The Model's methods replace dependencies.data
 * with copies, and dashboardComposable reads the state value and calls back into the Model. Slower
 * work, such as feedback and Stripe calls, runs in jobs started with resumePauseLaunch. The last
 * selected feature is kept in Java user Preferences under one key, written on each selection and
 * read back by lastSelectedFeature. The driver-install alerts and the card-payment dialog are
 * drawn over the menu and the child stack.
 */
package com.ralrovio.checkin.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import com.ralrovio.checkin.base.uiControls.appleDriversInstalledAlert
import com.ralrovio.checkin.base.uiControls.appleDriversNotInstalledAlert
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.uiControls.NotificationHandler
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.arkivanov.decompose.value.Value
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.dashboard.uiControls.NavbarComposable
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.installerassets.InstallerAssets
import java.awt.Desktop
import java.net.URI
import java.util.prefs.Preferences

/** The dashboard's Model: reads the component's state and stack, and runs each event on it. */
internal class DashboardComponentModel(
    private val dependencies: DashboardComponentImpl,
    private val setLanguage: (String) -> Unit,
) : DashboardComponent.Model {
    /**
     * A getter, not a stored value, so each read goes back to dependencies.stack.
     */
    override val child get() = dependencies.stack
    override val state: Value<DashboardComponent.State> get() = dependencies.stateValue

    /**
     * Hands the chosen id straight to getFeaturesAllowed and does nothing more itself.
     */
    override fun setFeature(id: CheckinFeatureTypes) {
        dependencies.getFeaturesAllowed(id)
    }

    override fun initializeNotification() {
        // Passed to NotificationHandler as its reset callback; copy sets only notification to null
        // and keeps every other field.
        dependencies.data = dependencies.data.copy(notification = null)
    }

    override fun onCreateUserFeedback(reason: String) {
        dependencies.resumePauseLaunch { OnCreateUserFeedbackJob(dependencies, reason).run() }
    }

    override fun setChangeFeatureScreen(value: Boolean) {
        dependencies.data = dependencies.data.copy(activateChangeFeatureAlert = value)
    }

    override fun storeLastSelectedFeature(value: CheckinFeatureTypes) {
        // Stores the enum's name, so renaming an entry means the saved name no longer matches and
        // lastSelectedFeature returns null for it.
        Preferences.userNodeForPackage(DashboardComponent::class.java).put(LAST_FEATURE, value.name)
    }

    override fun setSelectedFeature(value: CheckinFeatureTypes) {
        // The steps run in order: the selection goes into data first, then it is saved, then
        // setFeature runs. Picking feature X sets selectedId to X, writes "X" to preferences and
        // calls getFeaturesAllowed(X).
        dependencies.data = dependencies.data.copy(selectedId = value)
        storeLastSelectedFeature(value)
        setFeature(value)
    }

    override fun stopTestingJobsFromDashboard() {
        // Either child component may be null, and then its stop call is skipped.
        dependencies.data.testBatchComponent?.model?.onStopTestingBatchTestJobs()
        dependencies.data.testCheckInComponent?.model?.onStopCheckInTestJobs()
    }

    override suspend fun onInstallDrivers(): Boolean {
        // The two installers run one after the other, and only then does driversInstalled check
        // the result.
        InstallerAssets.installBonjour()
        InstallerAssets.installAppleMobileDeviceSupport()
        val installed = InstallerAssets.driversInstalled()
        // The flag is the negation of the check, so a true result clears the not-installed alert
        // and a false one keeps it up.
        dependencies.data = dependencies.data.copy(showDriversNotInstalled = !installed)
        return installed
    }

    override fun onSetLanguage(lang: String) = setLanguage(lang)

    override fun setStripeAccountModal(value: Boolean) {
        // As the ticket checkout does, opening reads the store's Stripe status first, so the modal offers the step still to do.
        if (value) dependencies.resumePauseLaunch {
            // Uses the store id and organization id from the current data.
            val status = dependencies.paymentsRepository.getStripeAccountStatus(dependencies.data.store.id, dependencies.data.store.organizationId)
            // The modal opens only after the status arrives; if the call throws, this copy never
            // runs and the modal stays closed.
            dependencies.data = dependencies.data.copy(stripeStatus = status.stripeStatus, stripeAccountId = status.accountId, showCreateStripeAccountModal = true)
        } else dependencies.data = dependencies.data.copy(showCreateStripeAccountModal = false)
    }

    override fun createStripeAccount() {
        dependencies.resumePauseLaunch { CreateStripeAccountJob(dependencies).run() }
    }

    override fun createStripeAccountLink() {
        dependencies.resumePauseLaunch { CreateStripeAccountLinkJob(dependencies).run() }
    }

    override fun openStripeDashboard() {
        // With no account id nothing opens; otherwise the id is added to the end of the dashboard
        // address and opened in the desktop browser.
        dependencies.data.stripeAccountId?.let { Desktop.getDesktop().browse(URI("https://dashboard.stripe.com/$it")) }
    }

    override fun openSettings() = dependencies.openSettings()

    companion object {
        // The single preferences key shared by the writer and the reader.
        private const val LAST_FEATURE = "lastSelectedFeature"

        /** The feature chosen last time, opened again on the next start. */
        fun lastSelectedFeature(): CheckinFeatureTypes? =
            Preferences.userNodeForPackage(DashboardComponent::class.java).get(LAST_FEATURE, null)
                ?.let { name -> CheckinFeatureTypes.entries.firstOrNull { it.name == name } }
    }
}

/** Binds a component into content drawn later (the dashboard's children). */
internal fun <T : Any> asContent(component: T, content: @Composable (T) -> Unit): @Composable () -> Unit = {
    content(component)
}

/** The dashboard: the feature menu on the left, the selected feature's screen on the right. */
@Composable
fun dashboardComposable(model: DashboardComponent.Model) {
    // subscribeAsState recomposes this function whenever the state value changes.
    val state by model.state.subscribeAsState()
    // remember keeps the same host across recompositions, so notifications already queued are not
    // lost.
    val notificationHostState = remember { NotificationHostState() }
    NotificationHandler(notificationHostState, state.notification, model::initializeNotification)
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            if (state.bannerAlert) {
                Text("Scheduled maintenance: some features may be unavailable for a while.", color = Color.White,
                    modifier = Modifier.fillMaxWidth().background(Color(0xFFE65100)).padding(8.dp))
            }
            Row(Modifier.fillMaxSize()) {
                // The side menu shows only with two or more allowed features; with one or none,
                // the child stack fills the whole row.
                if (state.featuresAllowed.size > 1) {
                    Column(Modifier.width(220.dp).fillMaxHeight().padding(8.dp)) {
                        state.logo?.let { Image(it, "organization logo", Modifier.height(64.dp).padding(bottom = 8.dp)) }
                        NavbarComposable(state.selectedId, state.featuresAllowed, model::openSettings) { model.setSelectedFeature(it) }
                        // Card payments wait for a ready Stripe account (as in the ticket checkout): until then, offer its set-up.
                        if (state.stripeStatus != StripeStatusLink.READY_FOR_PAYMENTS && state.stripeStatus != StripeStatusLink.READY_FOR_CHARGES_PAYOUTS) {
                            // Goes through setStripeAccountModal(true), which reads the Stripe
                            // status before the dialog appears.
                            androidx.compose.material.TextButton(onClick = { model.setStripeAccountModal(true) }) { Text("Set up card payments") }
                        }
                    }
                }
                // Each child's instance is called as a composable function, the shape that
                // asContent builds.
                Children(stack = model.child, modifier = Modifier.fillMaxSize()) { it.instance() }
            }
        }
        // Drawn after the Column in the same Box, so notifications sit on top of the dashboard at
        // the top-right corner.
        NotificationUI(notificationHostState, Modifier.align(Alignment.TopEnd).padding(top = 60.dp, end = 26.dp))
    }
    // The Apple drivers the phone testers need: install them now or skip until the next start.
    val scope = rememberCoroutineScope()
    // These flags live only as long as this composable stays in the composition.
    var skipDrivers by remember { mutableStateOf(false) }
    var driversInstalled by remember { mutableStateOf(false) }
    if (state.showDriversNotInstalled && !skipDrivers) {
        // onContinue reads model.state.value after installDrivers returns, not the captured state,
        // so it sees the flag as it is at that moment.
        appleDriversNotInstalledAlert(
            onSkip = { skipDrivers = true },
            onContinue = { scope.launch { installDrivers(model); driversInstalled = !model.state.value.showDriversNotInstalled } },
        )
    }
    // The success alert clears its own flag when dismissed, so it shows once for each successful
    // install.
    if (driversInstalled) appleDriversInstalledAlert(onContinue = { driversInstalled = false })
    // Card payments need the store's Stripe account: create it, or finish its set-up.
    if (state.showCreateStripeAccountModal) {
        // Confirm starts one of two jobs, chosen by stripeAccountId, and then closes the dialog:
        // with no id it creates the account, with an id it asks for a set-up link.
        androidx.compose.material.AlertDialog(
            onDismissRequest = { model.setStripeAccountModal(false) },
            title = { Text("Card payments") },
            text = { Text(if (state.stripeAccountId == null) "Create a Stripe account for this store to take card payments." else "Finish setting up the store's Stripe account.") },
            confirmButton = {
                androidx.compose.material.TextButton(onClick = {
                    if (state.stripeAccountId == null) model.createStripeAccount() else model.createStripeAccountLink()
                    model.setStripeAccountModal(false)
                }) { Text("Continue") }
            },
            dismissButton = { androidx.compose.material.TextButton(onClick = { model.setStripeAccountModal(false) }) { Text("Cancel") } },
            backgroundColor = Color.White,
        )
    }
}

/** Frame of one feature: an optional title over the feature's screen. */
@Composable
internal fun FeatureFrame(title: String?, isFullScreen: Boolean, content: @Composable () -> Unit) {
    // With a plain Modifier the column takes only the size of its content.
    Column(if (isFullScreen) Modifier.fillMaxSize() else Modifier) {
        // A null or blank title draws no text, so the content starts at the top.
        if (!title.isNullOrBlank()) Text(title, modifier = Modifier.padding(12.dp))
        Box(Modifier.fillMaxSize()) { content() }
    }
}

/** The diagnostic feature: the diagnostic component's own screen stack. */
@Composable
internal fun DiagnosticComposable(
    model: DiagnosticComponent.Model,
    totalOutletsReporting: Int,
    appVersion: String,
    canAcceptCard: Boolean,
    organizationHasCheckin: Boolean,
) {
    // The feature's values are passed down as composition locals, so the diagnostic screens read
    // them from there and not as parameters; for example, totalOutletsReporting becomes
    // LocalTotalStores.
    CompositionLocalProvider(
        LocalTotalStores provides totalOutletsReporting,
        LocalAppVersion provides appVersion,
        LocalEnableTerminalSettings provides canAcceptCard,
        LocalShowStatusAutomation provides organizationHasCheckin,
    ) {
        Children(stack = model.child, modifier = Modifier.fillMaxSize()) { it.instance() }
    }
}
