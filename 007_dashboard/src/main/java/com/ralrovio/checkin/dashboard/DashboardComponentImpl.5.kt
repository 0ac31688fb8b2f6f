package com.ralrovio.checkin.dashboard

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue

/**
 * Delegation to dependencies is what supplies onGetLastCheckoutData here.
 */
internal class DashboardComponentImpl(
    componentContext: ComponentContext,
    private val dependencies: DashboardComponent.Dependencies,
) : DashboardComponent, ComponentContext by componentContext, DashboardComponent.Dependencies by dependencies {

    /**
     * Built once at construction, so stripeStatus reflects checkout data only as of then, and is
     * null when onGetLastCheckoutData returns null.
     */
    internal val state: MutableValue<DashboardComponent.State> = MutableValue(
        DashboardComponent.State(
            isLoading = false,
            isDarkTheme = true,
            organization = Organization(),
            totalStores = 1,
            store = Store(),
            user = User(),
            appVersion = VersionProvider.VERSION_NAME,
            stripeStatus = onGetLastCheckoutData()?.status,
        )
    )

}
