/*
 * Serializable wrapper holding exactly one DeviceBatch, stored under the deviceBatch key.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class BatchUpdateResponse(val deviceBatch: DeviceBatch)
