package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

// A Simple DTO.
@Serializable
data class CustomersDuplicatedRequest(
    val storeId: Int,
    val phoneNumbers: List<String>
)
