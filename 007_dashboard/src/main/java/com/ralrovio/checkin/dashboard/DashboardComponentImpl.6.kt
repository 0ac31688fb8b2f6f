package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.VoyagerComposable
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.diagnostic.DiagnosticComposable

// Compose content builders that render the diagnostic and voyager screens from the dashboard state.
internal class DashboardComponentImpl(
    componentContext: ComponentContext,
    private val dependencies: Dependencies,
) : DashboardComponent, ComponentContext by componentContext,
    DashboardComponent.Dependencies by dependencies {

    /**
     * Both content builders read this value, which starts from the default State.
     */
    private val state = MutableValue(DashboardComponent.State())


    @Composable
    private fun diagnosticContent(
        component: DiagnosticComponent,
        stateDelegate: State<DashboardComponent.State>,
    ) {
        // Reading through the delegate during composition makes this content recompose when the
        // caller's state changes.
        val dashboardState by stateDelegate
        val model = component.model
        // Card acceptance holds only for the two ready Stripe statuses; voyagerContent repeats
        // this rule, so keep both in step.
        DiagnosticComposable(
            model = model,
            totalOutletsReporting = dashboardState.totalStores,
            appVersion = dashboardState.appVersion,
            canAcceptCard = dashboardState.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS,
            ),
            organizationHasCheckin = dashboardState.featuresAllowed.any {
                // An empty feature list yields false, leaving check-in off until CHECK_INS is
                // listed.
                it == CheckinFeatureTypes.CHECK_INS
            },
        )
    }


    @Composable
    private fun VoyagerComponent.voyagerContent(component: VoyagerComponent) {
        // subscribeAsState turns the Decompose value into Compose state, so every update to state
        // recomposes this screen.
        val dashboardState by state.subscribeAsState()
        val model = component.model
        VoyagerComposable(
            model = model,
            store = dashboardState.store,
            user = dashboardState.user,
            organization = dashboardState.organization,
            totalOutletsReporting = dashboardState.totalStores,
            appVersion = dashboardState.appVersion,
            canAcceptCard = dashboardState.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS,
            ),
            organizationHasCheckin = dashboardState.featuresAllowed.any {
                it == CheckinFeatureTypes.CHECK_INS
            },
        )
    }

}
