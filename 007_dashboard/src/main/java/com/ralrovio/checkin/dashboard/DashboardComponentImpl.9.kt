package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import com.adcentral.client.AdCentralClientException.Server.GraphQl
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.VoyagerComposable
import com.ralrovio.checkin.base.localAppVersion
import com.ralrovio.checkin.base.localEnableTerminalSettings
import com.ralrovio.checkin.base.localReportBug
import com.ralrovio.checkin.base.localShowStatusAutomation
import com.ralrovio.checkin.base.localTotalStores
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComposable
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComposable
import com.ralrovio.checkin.tv.AdCentralTVComponent
import unnamed.AdCentralTVComposable

/**
 * Every content function reads the same MutableValue, so one state update reaches whichever screen
 * is shown.
 */
private class DashboardComponentImpl(
    val state: MutableValue<DashboardComponent.State>,
) : DashboardComponent, ComponentContext, DashboardComponent.Dependencies {
    @Composable
    private fun printSettingsContent(component: PrintSettingsComponent) {
        PrintSettingsComposable(component.model)
    }

    @Composable
    private fun voyagerContentFirst(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        // Subscribing makes this content recompose whenever the shared state value is replaced.
        val state by this.state.subscribeAsState()
        // The seventh argument is true only for the two ready Stripe statuses, and every other
        // status makes it false. The last argument is true when CHECK_INS is among the allowed
        // features, so an empty list gives false.
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    @Composable
    private fun adCentralTVContent(
        component: AdCentralTVComponent,
        target: AdCentralTVComponent,
    ) {
        AdCentralTVComposable(component.model)
    }

    @Composable
    private fun voyagerContentSecond(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        val state by this.state.subscribeAsState()
        // Takes the same arguments as voyagerContentFirst.
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    @Composable
    private fun terminalSettingsContent(
        component: TerminalSettingsComponent,
        target: TerminalSettingsComponent,
    ) {
        val state by this.state.subscribeAsState()
        // TerminalSettingsComposable takes only its model, so the store count, app version,
        // payment-readiness flag, check-in flag and bug-report callback reach it and its children
        // through composition locals. Each bug report is passed on to onCreateUserFeedback.
        CompositionLocalProvider(
            localTotalStores provides state.totalStores,
            localAppVersion provides state.appVersion,
            localEnableTerminalSettings provides (state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS)),
            localShowStatusAutomation provides state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
            localReportBug provides { feedback: String -> model.onCreateUserFeedback(feedback) },
        ) {
            TerminalSettingsComposable(component.model)
        }
    }

    @Composable
    private fun voyagerContentThird(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        val state by this.state.subscribeAsState()
        // Takes the same arguments as voyagerContentFirst.
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    // Saving raw data is retried only on GraphQL server errors, for fewer than 25 attempts.
    private fun shouldRetrySave(e: Throwable, retries: Int): Boolean =
        e is GraphQl && retries < 25
}
