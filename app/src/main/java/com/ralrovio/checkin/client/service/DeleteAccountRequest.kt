/*
 * Serializable body holding one required idToken string, usable only inside this file.
 */
package com.ralrovio.checkin.client.service

import kotlinx.serialization.Serializable

@Serializable
private data class DeleteAccountRequest(
    val idToken: String,
)
