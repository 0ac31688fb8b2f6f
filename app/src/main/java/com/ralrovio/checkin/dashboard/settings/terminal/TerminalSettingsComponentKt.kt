/*
 * Builds a TerminalSettingsComponent by constructing TerminalSettingsComponentImpl and passing
 * every argument through unchanged.
 */
package com.ralrovio.checkin.dashboard.settings.terminal

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext

/**
 * Shares the interface's name, so callers create the component as if calling a constructor while
 * getting only the interface type back.
 */
fun TerminalSettingsComponent(
        user: User,
        store: Store,
        organization: Organization,
        context: ComponentContext,
        dependencies: TerminalSettingsComponent.Dependencies
): TerminalSettingsComponent =
        TerminalSettingsComponentImpl(
                user = user,
                store = store,
                organization = organization,
                context = context,
                dependencies = dependencies
        )
