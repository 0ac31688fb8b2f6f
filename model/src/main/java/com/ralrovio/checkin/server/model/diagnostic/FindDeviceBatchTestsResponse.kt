/*
 * Serializable response pairing a total row count with a list of device batch tests.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBatchTestsResponse(val totalRows:Int, val deviceBatchTests:List<DeviceBatchTest>)
