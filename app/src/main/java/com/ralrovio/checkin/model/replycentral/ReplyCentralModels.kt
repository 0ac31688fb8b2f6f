/*
 * Converts a review recipient from the adcentral client into one of the app's
 * NotificationReviewRecipient variants, choosing the variant from the recipient's origin location.
 * Client uploads become ManualEntry records, while check-in tickets and every other origin become
 * Ticket records, which must carry a ticket UUID. Nullable names, phone and country code become
 * empty strings. A missing creation time is filled with the current clock time, so converting the
 * same input twice can give different timestamps.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewEmailStatus
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewSmsStatus
import kotlinx.datetime.Clock

/**
 * The mapping holds no shared state. It fails only on the ticket paths, which throw when
 * ticketUuid is null.
 */
fun ReviewRecipientClient.toNotificationReviewRecipient(): NotificationReviewRecipient {
    // The origin is read once to pick the branch. Any origin not listed here, such as CPR_TICKET,
    // falls through to the else branch.
    return when(originLocation) {
        ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD -> {
            // Manual entries carry additionalInfo as info and have no ticket. Email stays
            // nullable, while name, phone and country code become empty strings when null.
            NotificationReviewRecipient.ManualEntry(
                id = id,
                storeId = storeId,
                firstName = firstName.orEmpty(),
                lastName = lastName.orEmpty(),
                email = email,
                countryCode = countryCode.orEmpty(),
                phone = phone.orEmpty(),
                isCheckInOrigin = isCheckInOrigin,
                createdAt = createTime ?: Clock.System.now(),
                reviewId = reviewId,
                updatedAt = updateTime,
                info = additionalInfo.orEmpty(),
                recipientEmail = recipientEmail?.let {
                    // An email notification is built only when the client sent one. A null status
                    // is treated as PROCESSED, and the timestamps pass through with no clock
                    // fallback.
                    ReviewEmailNotification(
                        id = it.id,
                        status = it.status ?: ReviewEmailStatus.PROCESSED,
                        templateId = it.templateId,
                        messageId = it.messageId,
                        content = it.content,
                        createdAt = it.createTime,
                        processedAt = it.processedTime,
                        errorAt = it.errorTime,
                        deliveredAt = it.deliveredTime,
                        clickedAt = it.clickedTime,
                        openedAt = it.openedTime,
                        updatedAt = it.updateTime
                    )
                },
                recipientSms = recipientSms?.let {
                    // The SMS defaults differ from the email ones: a null status becomes SENT,
                    // null content becomes an empty string, and a null creation time becomes the
                    // current instant.
                    ReviewSmsNotification(
                        id = it.id,
                        smsId = it.smsId,
                        status = it.status ?: ReviewSmsStatus.SENT,
                        content = it.content.orEmpty(),
                        createdAt = it.createTime ?: Clock.System.now(),
                        updatedAt = it.updateTime
                    )
                }
            )
        }
        ReviewRecipientOriginLocationTypes.CHECKIN_TICKET -> {
            // Unlike ManualEntry, a ticket recipient always gets a ReviewEmailNotification. When
            // recipientEmail is null, every field is null except status, which defaults to
            // PROCESSED. A null ticketUuid aborts the conversion with IllegalArgumentException.
            NotificationReviewRecipient.Ticket(
                id = id,
                storeId = storeId,
                firstName = firstName.orEmpty(),
                lastName = lastName.orEmpty(),
                email = email,
                countryCode = countryCode.orEmpty(),
                phone = phone.orEmpty(),
                isCheckInOrigin = isCheckInOrigin,
                createdAt = createTime ?: Clock.System.now(),
                reviewId = reviewId,
                ticket = ticketUuid ?: throw IllegalArgumentException("Ticket is mandatory"),
                main = originLocation == ReviewRecipientOriginLocationTypes.CPR_TICKET,
                updatedAt = updateTime,
                recipientEmail = ReviewEmailNotification(
                    id = recipientEmail?.id,
                    status = recipientEmail?.status ?: ReviewEmailStatus.PROCESSED,
                    templateId = recipientEmail?.templateId,
                    messageId = recipientEmail?.messageId,
                    content = recipientEmail?.content,
                    createdAt = recipientEmail?.createTime,
                    processedAt = recipientEmail?.processedTime,
                    errorAt = recipientEmail?.errorTime,
                    deliveredAt = recipientEmail?.deliveredTime,
                    clickedAt = recipientEmail?.clickedTime,
                    openedAt = recipientEmail?.openedTime,
                    updatedAt = recipientEmail?.updateTime
                ),
                recipientSms = recipientSms?.let {
                    // SMS stays optional for tickets and uses the same defaults as the
                    // manual-entry branch: status SENT, empty content and the current time.
                    ReviewSmsNotification(
                        id = it.id,
                        smsId = it.smsId,
                        status = it.status ?: ReviewSmsStatus.SENT,
                        content = it.content.orEmpty(),
                        createdAt = it.createTime ?: Clock.System.now(),
                        updatedAt = it.updateTime
                    )
                }
            )
        }
        else -> NotificationReviewRecipient.Ticket(
            id = id,
            storeId = storeId,
            firstName = firstName.orEmpty(),
            lastName = lastName.orEmpty(),
            email = email,
            countryCode = countryCode.orEmpty(),
            phone = phone.orEmpty(),
            isCheckInOrigin = isCheckInOrigin,
            createdAt = createTime ?: Clock.System.now(),
            reviewId = reviewId,
            ticket = ticketUuid!!,
            main = originLocation == ReviewRecipientOriginLocationTypes.CPR_TICKET,
            updatedAt = updateTime,
            recipientEmail = ReviewEmailNotification(
                id = recipientEmail?.id,
                status = recipientEmail?.status ?: ReviewEmailStatus.PROCESSED,
                templateId = recipientEmail?.templateId,
                messageId = recipientEmail?.messageId,
                content = recipientEmail?.content,
                createdAt = recipientEmail?.createTime,
                processedAt = recipientEmail?.processedTime,
                errorAt = recipientEmail?.errorTime,
                deliveredAt = recipientEmail?.deliveredTime,
                clickedAt = recipientEmail?.clickedTime,
                openedAt = recipientEmail?.openedTime,
                updatedAt = recipientEmail?.updateTime
            ),
            recipientSms = recipientSms?.let {
                // The SMS defaults repeat here. In this branch, main is true only when the origin
                // is CPR_TICKET. A null ticketUuid fails at the !! with a NullPointerException
                // that carries no message.
                ReviewSmsNotification(
                    id = it.id,
                    smsId = it.smsId,
                    status = it.status ?: ReviewSmsStatus.SENT,
                    content = it.content.orEmpty(),
                    createdAt = it.createTime ?: Clock.System.now(),
                    updatedAt = it.updateTime
                )
            }
        )
    }
}
