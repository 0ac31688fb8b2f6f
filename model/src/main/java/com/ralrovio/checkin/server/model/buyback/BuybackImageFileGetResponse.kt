/*
 * Wraps one URL string in an object that kotlinx.serialization can encode and decode.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class BuybackImageFileGetResponse(val url: String)
