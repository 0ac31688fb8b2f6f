/*
 * Groups a customer, device data and a store id into one lead.
 */
package com.ralrovio.checkin.model.leads

data class LeadData(val customer: LeadCustomer, val deviceLead: LeadDeviceData, val storeId: Int)
