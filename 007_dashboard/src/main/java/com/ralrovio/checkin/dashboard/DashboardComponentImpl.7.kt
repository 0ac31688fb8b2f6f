package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.VoyagerComposable
import com.ralrovio.checkin.base.localAppVersion
import com.ralrovio.checkin.base.localReportBug
import com.ralrovio.checkin.base.localShowStatusAutomation
import com.ralrovio.checkin.base.localTotalStores
import com.ralrovio.checkin.dashboard.settings.AdCentralSettingsComponent
import com.ralrovio.checkin.dashboard.settings.AdCentralSettingsComposable

/**
 * Delegation makes ComponentContext and Dependencies members callable here without qualification.
 */
internal class DashboardComponentImpl(
    private val componentContext: ComponentContext, private val dependencies: DashboardComponent.Dependencies
) : DashboardComponent, ComponentContext by componentContext,
    DashboardComponent.Dependencies by dependencies {
    /**
     * This single state is shared by every content function. Each one subscribes separately and
     * recomposes when the state changes. It starts from the default State().
     */
    private val state = MutableValue(DashboardComponent.State())

    /**
     * showStatusAutomation is read from localShowStatusAutomation rather than computed from
     * featuresAllowed as in the other Voyager variants. It reflects whatever an enclosing provider
     * supplies, or the local's default when none does.
     */
    @Composable
    private fun voyagerStatusContent(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        // Stripe setup is shown only for the two ready statuses; any other stripeStatus hides it.
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = localShowStatusAutomation.current
        )
    }

    /**
     * Status automation is enabled when featuresAllowed contains CHECK_INS; an empty list gives
     * false.
     */
    @Composable
    private fun voyagerCheckInsContent(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    @Composable
    private fun voyagerCheckInsContentAlt(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    @Composable
    private fun voyagerCheckInsContentLast(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    @Composable
    private fun settingsContent(
        component: AdCentralSettingsComponent, child: AdCentralSettingsComponent
    ) {
        val viewState by state.subscribeAsState()
        // These values reach only AdCentralSettingsComposable and its descendants. The bug-report
        // lambda is remembered per component instance, so recomposition keeps the same function
        // object and readers of localReportBug are not invalidated on every pass.
        return CompositionLocalProvider(
            localTotalStores provides viewState.totalStores,
            localAppVersion provides viewState.appVersion,
            localShowStatusAutomation provides viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
            localReportBug provides remember(this@DashboardComponentImpl) { { feedback: String -> model.onCreateUserFeedback(feedback) } }
        ) {
            AdCentralSettingsComposable(
                model = component.model
            )
        }
    }
}
