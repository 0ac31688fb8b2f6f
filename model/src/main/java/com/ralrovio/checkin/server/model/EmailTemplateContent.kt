/*
 * Describes one serializable block of email template content: its text, flags marking it as
 * paragraph, title, button, comment or image, and an optional url.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only text is required; missing flags become false and a missing url becomes null,
 * while isParagraph, isTitle, isButton and isComment also accept an explicit null.
 */
@Serializable
data class EmailTemplateContent(val isParagraph: Boolean? = false,
                                val text: String,
                                val isTitle: Boolean? = false,
                                val isButton: Boolean? = false,
                                val isComment: Boolean? = false,
                                val url: String? = null,
                                val isImage: Boolean = false)
