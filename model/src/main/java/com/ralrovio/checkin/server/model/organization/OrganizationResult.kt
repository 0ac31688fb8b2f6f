/*
 * Outcome of a single-organization request: Success always carries a non-null organization, while
 * Error's details default to null.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class OrganizationResult {
    data class Success(val organization: Organization) : OrganizationResult()
    data class Error(val data: ResponseErrorData? = null) : OrganizationResult()
}
