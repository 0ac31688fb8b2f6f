/*
 * Serializable request body whose only field is a single address string.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class GetGoogleAutocompleteRequest(val address: String)
