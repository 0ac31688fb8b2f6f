/*
 * Immutable, serializable store record linking admin users, an organization, location info,
 * schedules, service categories and optional FAQ and partner references.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * Properties with defaults become optional when decoding, so absent hours or categories become
 * empty lists.
 */
@Serializable
data class StoreFB(
    val id: String?,
    val adminUserIds: List<String>,
    val info: StoreInfoLocationFB,
    val organizationId: String,
    val hours: List<ScheduleInfoFB>? = listOf(),
    val categoryServices: List<String>? = listOf(),
    val faqsIds: List<String>? = null,
    val partnerId: String? = null
)
