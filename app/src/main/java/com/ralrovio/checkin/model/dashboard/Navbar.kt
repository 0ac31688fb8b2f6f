/*
 * Describes one navigation bar entry as an immutable value.
 */
package com.ralrovio.checkin.model.dashboard

import com.adcentral.client.model.checkin.CheckinFeatureTypes

/**
 * Only text is required; every other property defaults to null or false.
 */
data class Navbar(
    val id: CheckinFeatureTypes? = null,
    val text: String,
    val image: String? = null,
    val onClick: (() -> Unit)? = null,
    val selected: Boolean = false,
    val isBeta: Boolean = false,
    val separator: Boolean = false,
)
