/*
 * Models the outcome of a user readiness check as either Success, with the user, organization and
 * stores, or one of the sealed Error cases. Because both classes are sealed, a when over the
 * result can be exhaustive without an else branch.
 */
package com.ralrovio.checkin.model.user

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User

sealed class UserIsReadyResult {

    data class Success(
        val user: User,
        val organization: Organization,
        val stores: List<Store>
    ) : UserIsReadyResult()

    sealed class Error : UserIsReadyResult() {
        data object UserNotFound : Error()
        data object OrganizationNotFound : Error()
        data object BadEmailOrPassword : Error()
        /**
         * Some errors carry the Organization, so it is still available when the check fails.
         */
        data class StoreNotFound(val organization: Organization) : Error()
        data class AccountDisabled(val organization: Organization) : Error()
        data object UserEmailNotVerified : Error()
        data object UserPhoneNotVerified : Error()
        data class CPRUserBlocked(val userName: String, val email: String) : Error()
    }
}
