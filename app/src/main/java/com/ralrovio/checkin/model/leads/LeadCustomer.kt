/*
 * Customer contact fields, with the phone code and number held as separate strings.
 */
package com.ralrovio.checkin.model.leads

data class LeadCustomer(val name: String, val mobilePhoneCode: String, val mobilePhoneNumber: String, val email: String, val notes: String)
