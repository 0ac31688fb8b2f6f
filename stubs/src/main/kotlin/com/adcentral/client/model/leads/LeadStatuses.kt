// Stand-in for the outside library com.adcentral.client.model.leads (lead statuses).
package com.adcentral.client.model.leads

import kotlinx.serialization.Serializable

@Serializable
enum class LeadStatuses { CREATED, CHECKED_IN, EXPIRED }
