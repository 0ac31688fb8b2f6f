package com.ralrovio.checkin.dashboard.settings.account

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext

/**
 * Callers get the interface type; context becomes the implementation's componentContext, and the
 * other arguments pass through by name.
 */
fun AccountInfoSettingsComponent(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: AccountInfoSettingsComponent.Dependencies,
    setLanguage: (String) -> Unit
): AccountInfoSettingsComponent =
    AccountInfoSettingsComponentImpl(
        user = user,
        store = store,
        organization = organization,
        componentContext = context,
        setLanguage = setLanguage,
        dependencies = dependencies
    )
