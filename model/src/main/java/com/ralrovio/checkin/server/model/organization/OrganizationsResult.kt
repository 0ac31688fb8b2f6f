/*
 * Outcome of a request for several organizations: Success holds the list, which may be empty, and
 * Error's details may be null.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class OrganizationsResult {
    data class Success(val organizations: List<Organization>) : OrganizationsResult()
    data class Error(val data: ResponseErrorData? = null) : OrganizationsResult()
}
