/*
 * Holds a lead's device type, brand, model and reported issues as strings.
 */
package com.ralrovio.checkin.model.leads

data class LeadDeviceData(val deviceType: String, val deviceBrand: String, val deviceModel: String, val deviceIssues: String)
