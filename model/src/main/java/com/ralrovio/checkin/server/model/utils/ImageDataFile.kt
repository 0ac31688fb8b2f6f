/*
 * Serializable image dimensions plus alt text, which may be absent.
 */
package com.ralrovio.checkin.server.model.utils

import kotlinx.serialization.Serializable

@Serializable
data class ImageDataFile(
    val width: Int,
    val height: Int,
    val altText: String? = null
)
