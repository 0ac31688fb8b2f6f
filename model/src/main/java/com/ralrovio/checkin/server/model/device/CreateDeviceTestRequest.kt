/*
 * Serializable wrapper holding a single NewDeviceTest, encoded under the field name deviceTest.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceTestRequest(val deviceTest: NewDeviceTest)
