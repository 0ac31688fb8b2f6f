/*
 * Posts a ticket activity-feed entry: a plain comment when no local files are pending, otherwise a
 * photo entry to which the pending uploaded files are linked. The feed is then refetched from 0,
 * and hashtag totals and data are refetched only when the text contains '#'.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.TicketActivityFeed
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

internal suspend fun TicketsSummaryScreenModel.createActivityComment(comment: String) {
    // Returns early only when the text is blank and no files are pending; blank text with pending
    // files still creates a photo entry.
    if (comment.isBlank() && state.value.localFilesActivityFeed.isEmpty()) return
    if (state.value.localFilesActivityFeed.isEmpty()) {
        checkinsRepository.createTicketActivityFeed(
            TicketActivityFeed.Comment(
                id = 0,
                storeId = state.value.ticket.storeId,
                ticketId = state.value.ticket.id,
                createdAt = Clock.System.now(),
                createdBy = state.value.user.id,
                message = comment
            )
        )
    } else {
        // The files are captured before the state list is cleared, so the loop below still sees
        // them.
        val localFiles = state.value.localFilesActivityFeed
        mutableState.update { it.copy(localFilesActivityFeed = listOf(), feedLoading = true) }
        // photoQty takes the pending count, so two files give 2; if the returned id is null, no
        // file gets linked.
        val feedId = checkinsRepository.createTicketActivityFeed(
            TicketActivityFeed.Photo(
                id = 0,
                storeId = state.value.store.id,
                ticketId = state.value.ticket.id,
                createdAt = Clock.System.now(),
                createdBy = state.value.user.id,
                message = comment,
                photoQty = localFiles.size,
                photos = emptyList()
            )
        )
        // Link each already uploaded file to the newly created feed entry
        localFiles.forEach {
            // Entries without a ticketFile are skipped.
            it.ticketFile?.let { file ->
                if (feedId != null) checkinsRepository.updateActivityFeedFile(
                    checkinFileId = file.id,
                    activityFeedId = feedId
                )
            }
        }
        mutableState.update { it.copy(feedLoading = false) }
    }
    fetchActivityFeed(0)
    if (comment.contains("#")) {
        getTotalHashtags()
        fetchHashtagsData(0)
    }
}
