/*
 * Identifies a lead's device by type, brand, model and IMEI string.
 */
package com.ralrovio.checkin.model.leads

data class LeadDeviceImei(val deviceType: String, val deviceBrand: String, val deviceModel: String, val imei: String)
