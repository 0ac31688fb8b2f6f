/*
 * Carries a page URL together with the hidden ASP.NET WebForms postback fields needed to submit
 * that page's form again.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps each form field under its double-underscore key when serialized, while url
 * keeps its property name.
 */
@Serializable
data class MovilBakPageRequest(
    val url: String,
    @SerialName("__EVENTTARGET") val eventTarget: String,
    @SerialName("__EVENTARGUMENT") val eventArgument: String,
    @SerialName("__VIEWSTATE") val viewState: String,
    @SerialName("__VIEWSTATEGENERATOR") val viewStateGenerator: String,
    @SerialName("__VIEWSTATEENCRYPTED") val viewStateEncrypted: String,
    @SerialName("__EVENTVALIDATION") val eventValidation: String,
)
