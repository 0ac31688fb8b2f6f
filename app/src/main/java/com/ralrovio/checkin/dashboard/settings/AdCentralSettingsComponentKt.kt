/*
 * Public factory that hides the internal implementation class and passes every argument straight
 * through to AdCentralSettingsComponentImpl.
 */
@file:JvmName("AdCentralSettingsComponentKt")

package com.ralrovio.checkin.dashboard.settings

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext

/**
 * Named after the interface so that callers build the component as if calling a constructor.
 */
fun AdCentralSettingsComponent(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: AdCentralSettingsComponent.Dependencies
): AdCentralSettingsComponent = AdCentralSettingsComponentImpl(
    user = user,
    store = store,
    organization = organization,
    context = context,
    dependencies = dependencies
)
