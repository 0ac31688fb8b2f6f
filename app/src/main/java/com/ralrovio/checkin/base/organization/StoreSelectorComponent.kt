/*
 * Declares the contract for a Decompose component that lets a signed-in user pick one of an
 * organization's stores, plus a factory function that hides the implementation. The parent passes
 * in repositories and an output callback through Dependencies. It reads State through the model's
 * observable Value and gets results only as Output values.
 */
package com.ralrovio.checkin.base.organization

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.user.UserReady
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository

public interface StoreSelectorComponent {

    public val model: Model

    /**
     * Supplied by the parent. output is how the component reports results back, so the parent
     * decides what happens next.
     */
    public interface Dependencies {
        public val output: (Output) -> Unit
        public val authRepository: AuthRepository
        public val pusherRepository: PusherRepository
        public val organizationRepository: OrganizationRepository
    }

    public interface Model : Events {
        public val state: Value<State>
    }

    /**
     * user, organization and stores have no defaults, so this state can only be built once all
     * three are known.
     */
    public data class State(
        val loading: Boolean = false,
        val user: User,
        val organization: Organization,
        val stores: List<Store>,
    )

    /**
     * StoreSelected carries the assembled UserReady, and Error carries a message that is already
     * localized.
     */
    public sealed class Output {
        class StoreSelected(val userReady: UserReady) : Output()
        class Error(val message: String) : Output()
        data object LogOut : Output()
    }

    public interface Events {
        public fun onSelectedStore(store: Store)
        public fun onLogOut()
    }
}

@Suppress("FunctionNaming")
public fun StoreSelectorComponent(
    context: ComponentContext,
    dependencies: StoreSelectorComponent.Dependencies,
    user: User,
    organization: Organization,
    stores: List<Store>,
): StoreSelectorComponent =
    StoreSelectorComponentImpl(
        context,
        dependencies,
        user,
        organization,
        stores,
    )
