/*
 * Implements the contract by forwarding context members to the given ComponentContext and
 * dependency members to the dependencies object, while holding one private mutable State.
 */
package com.ralrovio.checkin.sites

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value

internal class AdCentralSitesComponentImpl(
    context: ComponentContext,
    dependencies: AdCentralSitesComponent.Dependencies
) : ComponentContext by context,
    AdCentralSitesComponent.Dependencies by dependencies,
    AdCentralSitesComponent {

    /**
     * Starts from the default State, so device reads "TV" until a new State is assigned.
     */
    private val state = MutableValue(AdCentralSitesComponent.State())

    override val model = object : AdCentralSitesComponent.Model {
        // Handing out the MutableValue typed as read-only Value lets observers follow updates
        // while only this class can write them.
        override val state: Value<AdCentralSitesComponent.State> = this@AdCentralSitesComponentImpl.state
    }
}
