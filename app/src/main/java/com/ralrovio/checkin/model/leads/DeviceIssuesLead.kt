/*
 * A list of issue strings plus a separate otherIssue string.
 */
package com.ralrovio.checkin.model.leads

data class DeviceIssuesLead(val issues: List<String>, val otherIssue: String)
