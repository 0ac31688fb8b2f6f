/*
 * Decodes one SendGrid event record with kotlinx.serialization, mapping the JSON keys to Kotlin
 * properties through SerialName and giving every optional field a null default, so a key that is
 * absent still decodes.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email, event, sg_event_id and timestamp lack defaults, so an object missing any of them
 * fails to decode. The key spellings must match the JSON exactly: "useragent" has no underscore
 * and "smtp-id" uses a hyphen.
 */
@Serializable
data class SendgridEventData(
    @SerialName("asm_group_id") val asmGroupId: Int? = null,
    val email: String,
    val event: SendgridEventType,
    val ip: String? = null,
    @SerialName("mc_pod_id") val mcPodId: String? = null,
    @SerialName("mc_stats") val mcStats: String? = null,
    @SerialName("phase_id") val phaseId: String? = null,
    @SerialName("send_at") val sendAt: Long? = null,
    @SerialName("sg_content_type") val sgContentType: String? = null,
    @SerialName("sg_event_id") val sgEventId: String,
    @SerialName("sg_machine_open") val sgMachineOpen: Boolean? = null,
    @SerialName("sg_message_id") val sgMessageId: String? = null,
    @SerialName("sg_template_id") val sgTemplateId: String? = null,
    @SerialName("sg_template_name") val sgTemplateName: String? = null,
    @SerialName("singlesend_id") val singlesendId: String? = null,
    @SerialName("singlesend_name") val singlesendName: String? = null,
    @SerialName("template_hash") val templateHash: String? = null,
    @SerialName("template_id") val templateId: String? = null,
    @SerialName("template_version_id") val templateVersionId: String? = null,
    val timestamp: Long,
    @SerialName("useragent") val userAgent: String? = null,
    @SerialName("smtp-id") val smtpId: String? = null,
)
