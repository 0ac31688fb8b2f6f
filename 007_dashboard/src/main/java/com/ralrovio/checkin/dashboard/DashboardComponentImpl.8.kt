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
import com.ralrovio.checkin.base.localAppVersion
import com.ralrovio.checkin.base.localEnableTerminalSettings
import com.ralrovio.checkin.base.localReportBug
import com.ralrovio.checkin.base.localShowStatusAutomation
import com.ralrovio.checkin.base.localTotalStores
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComposable
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComposable

// This file shows part of the DashboardComponentImpl class. This part holds the
// child builders that compose the account info, status and print settings screens,
// and the language handler.
// Members used here, declared in other parts:
//   val model: DashboardComponent.Model
//   @Composable private fun printSettingsContent(component: PrintSettingsComponent)
internal class DashboardComponentImpl(
    componentContext: ComponentContext,
    private val deps: DashboardComponent.Dependencies,
) : DashboardComponent,
    ComponentContext by componentContext,
    DashboardComponent.Dependencies by deps {

    /**
     * Shared state read by every child builder below; each one subscribes separately.
     */
    internal val state: MutableValue<DashboardComponent.State>

    // Forwards the language picked in a settings screen to the model.
    private fun onLanguageSelected(language: String) {
        model.onSetLanguage(language)
    }

    @Composable
    private fun accountInfoChild(
        component: AccountInfoSettingsComponent,
        screen: DashboardComponent.Screen
    ) {
        // Subscribing recomposes this child whenever the dashboard state changes, so store count,
        // version, Stripe status and features stay current.
        val state by this.state.subscribeAsState()
        // The cast assumes the caller passes Screen.AccountInfo for this child; any other screen
        // throws ClassCastException here.
        val pickAccountInfo =
            (screen as DashboardComponent.Screen.AccountInfo).selectAccountInfo

        // The same five locals are provided in statusChild and printSettingsChild, so a change to
        // one provider list needs the same change in the other two.
        CompositionLocalProvider(
            localTotalStores provides state.totalStores,
            localAppVersion provides state.appVersion,
            localEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            localShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            localReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            AccountInfoSettingsComposable(
                component = component.model,
                screen = pickAccountInfo
            )
        }
    }

    @Composable
    private fun statusChild(component: StatusSettingsComponent) {
        val state by this.state.subscribeAsState()

        CompositionLocalProvider(
            localTotalStores provides state.totalStores,
            localAppVersion provides state.appVersion,
            localEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            localShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            localReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            StatusSettingsComposable(component = component.model)
        }
    }

    @Composable
    private fun printSettingsChild(component: PrintSettingsComponent) {
        val state by this.state.subscribeAsState()

        CompositionLocalProvider(
            localTotalStores provides state.totalStores,
            localAppVersion provides state.appVersion,
            localEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            localShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            localReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            printSettingsContent(component = component)
        }
    }

}
