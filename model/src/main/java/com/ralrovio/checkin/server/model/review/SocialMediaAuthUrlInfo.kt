/*
 * Holds a challenge code and a URL together as one immutable value with data-class equality.
 */
package com.ralrovio.checkin.server.model.review

data class SocialMediaAuthUrlInfo(
    val challengeCode: String,
    val url: String
)
