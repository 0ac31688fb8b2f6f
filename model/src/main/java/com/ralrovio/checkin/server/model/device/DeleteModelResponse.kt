/*
 * Wraps a single Boolean result as a kotlinx-serializable response payload.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteModelResponse(val value: Boolean)
