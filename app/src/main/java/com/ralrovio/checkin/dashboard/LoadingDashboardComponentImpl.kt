/*
 * Keeps the loading dashboard's State in one MutableValue, starting with isError false, exposes it
 * read-only through model, and delegates ComponentContext to the given context.
 */
package com.ralrovio.checkin.dashboard

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value

internal class LoadingDashboardComponentImpl(
    context: ComponentContext
) : LoadingDashboardComponent, ComponentContext by context {
    private val state = MutableValue(LoadingDashboardComponent.State())
    /**
     * Assigning data writes state.value, so model observers see each change.
     */
    private var data: LoadingDashboardComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model = object : LoadingDashboardComponent.Model {
        // The qualified this is needed because a bare state here would name this object's own
        // property.
        override val state: Value<LoadingDashboardComponent.State> = this@LoadingDashboardComponentImpl.state
    }
}
