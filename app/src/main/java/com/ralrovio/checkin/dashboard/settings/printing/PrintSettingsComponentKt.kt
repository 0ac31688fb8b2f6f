/*
 * A top-level factory that returns PrintSettingsComponentImpl behind the PrintSettingsComponent
 * interface and passes the user, store, organization, context and dependencies through unchanged.
 * JvmName fixes the Java-facing class name.
 */
@file:JvmName("PrintSettingsComponentKt")

package com.ralrovio.checkin.dashboard.settings.printing

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext

fun PrintSettingsComponent(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: PrintSettingsComponent.Dependencies
): PrintSettingsComponent = PrintSettingsComponentImpl(
    user,
    store,
    organization,
    context,
    dependencies
)
