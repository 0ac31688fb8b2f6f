/*
 * Loads one page of a ticket's activity feed into the screen model's state and downloads any of
 * its photos not already held. The feed is requested by query, store id, ticket id, offset and
 * limit. It then merges feeds and local photo paths into state. feedLoading is cleared at the end
 * whether or not anything came back.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.ActivityPhotoFile
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.base.util.Resources
import kotlinx.coroutines.flow.update

internal suspend fun TicketsSummaryScreenModel.fetchActivityFeedPage(offset: Int?) {
    // The loading flag is raised only for a first-page load, so later pages load without showing
    // it.
    if (offset == 0) {
        mutableState.update { it.copy(feedLoading = true) }
    }

    val activityFeeds = checkinsRepository.getTicketActivityFeed(
        state.value.activityFeedQuery,
        state.value.store.id,
        state.value.ticket.id,
        offset ?: state.value.activityFeedOffset,
        state.value.activityFeedLimit
    )

    // An empty page leaves feeds, offset and photos untouched.
    if (activityFeeds.isNotEmpty()) {
        val photoFiles = activityFeeds
            .filterIsInstance<TicketActivityFeed.Photo>()
            .map { feed ->
                feed.photos.mapNotNull { photo ->
                    // Only download photos that are not already in the state
                    val existing = state.value.photoFiles.find { it.fileId == photo.id }
                    if (existing == null) {
                        val filePath = checkinsRepository.getTicketFile(
                            Resources.temp,
                            "desktop/${photo.fileName}"
                        )
                        // A blank path drops the photo, so it is tried again on a later load.
                        if (filePath.isNotBlank()) {
                            ActivityPhotoFile(photo.id, filePath)
                        } else null
                    } else null
                }
            }.flatten()
        // An explicit offset replaces the list, while null appends to it. With null, a stored
        // offset of 20 and 10 results, the offset becomes 30.
        val newFeeds = if (offset != null) activityFeeds else {
            state.value.activityFeeds + activityFeeds
        }
        mutableState.update {
            it.copy(
                activityFeeds = newFeeds.distinctBy { it.id },
                activityFeedOffset = (offset ?: state.value.activityFeedOffset) + activityFeeds.size,
                photoFiles = (it.photoFiles + photoFiles).distinctBy { it.fileId }
            )
        }
    }
    mutableState.update {
        it.copy(feedLoading = false)
    }
}
