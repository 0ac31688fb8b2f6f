/*
 * Picking a store trades its id for a custom token, signs in with that token, subscribes to push
 * updates for the store and user, then fetches the store's cash drawers before emitting
 * StoreSelected. State lives in one MutableValue that the model exposes as a read-only Value. The
 * parent's dependencies are delegated, so their members read as local names.
 */
package com.ralrovio.checkin.base.organization

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.user.UserReady
import com.ralrovio.checkin.base.organization.StoreSelectorComponent.State

internal class StoreSelectorComponentImpl(
    context: ComponentContext,
    dependencies: StoreSelectorComponent.Dependencies,
    user: User,
    organization: Organization,
    stores: List<Store>,
) : StoreSelectorComponent,
    ComponentContext by context,
    StoreSelectorComponent.Dependencies by dependencies {

    /**
     * Seeded from the constructor arguments. The model's state property returns this same
     * instance, typed as a read-only Value.
     */
    private val state: MutableValue<State> =
        MutableValue(State(user = user, organization = organization, stores = stores))

    /**
     * Shorthand for state.value, used below to read the current user and organization.
     */
    private var data: State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: StoreSelectorComponent.Model = object : StoreSelectorComponent.Model {
        override val state: Value<State> = this@StoreSelectorComponentImpl.state
        override fun onSelectedStore(store: Store) {
            resumePauseLaunch {
                val customToken = authRepository.requestCustomToken(store.id)

                // A null token ends the flow early, so for that store there is no sign-in, no
                // subscription and no StoreSelected output.
                if (customToken == null) {
                    output(StoreSelectorComponent.Output.Error(MR.strings.error_login_store.localized()))
                    return@resumePauseLaunch
                }

                authRepository.signInWithCustomToken(customToken)
                // Runs only after sign-in and subscribes with the store id and the current user's
                // id.
                pusherRepository.subscribeStoreAndUser(
                    store.id,
                    data.user.id,
                )

                // A null or empty result falls through to passing the store unchanged. With
                // drawers [A, B], the store is copied with cashDrawerId set to A's id.
                val storeCashDrawerList = organizationRepository.getStoreCashDrawers(store.id)

                // Preselect the store's first cash drawer, if it has any
                output(
                    StoreSelectorComponent.Output.StoreSelected(
                        UserReady(data.user, data.organization, if (storeCashDrawerList.isNullOrEmpty()) {
                            store
                        } else {
                            store.copy(cashDrawerId = storeCashDrawerList[0].id)
                        }),
                    ),
                )
            }
        }

        // Logging out only signals the parent; no repository is called here.
        override fun onLogOut() {
            output(StoreSelectorComponent.Output.LogOut)
        }
    }
}
