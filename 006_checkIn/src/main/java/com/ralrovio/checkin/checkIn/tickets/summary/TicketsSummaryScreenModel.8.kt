package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val deviceRepository: DeviceRepository,
    initialState: State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * With no replay, an event emitted while nothing is collecting is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onUpdateLocation(checkInId: Int, location: String) {
        screenModelScope.launchDefault {
            try {
                val userId = state.value.user.id
                checkinsRepository.updateCheckInLocation(userId, checkInId, location)
                fetchActivityFeed(0)

                // Reads the list again after the calls. A check-in with no form keeps a null form,
                // so the location is not stored locally.
                val allCheckins = state.value.checkins.map { checkin ->
                    if (checkin.id == checkInId) {
                        checkin.copy(
                            form = checkin.form?.copy(
                                location = location
                            )
                        )
                    } else {
                        checkin
                    }
                }

                mutableState.update {
                    it.copy(
                        checkins = allCheckins
                    )
                }
            } catch (e: Exception) {
                // Any failure in the update or the feed refresh ends here and leaves the list
                // unchanged.
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            }
        }
    }

    fun onUpdateTag(checkinId: Int, tag: String) {
        screenModelScope.launchDefault {
            // The snapshot taken here is what gets mapped below, so changes made to the list while
            // the repository call runs are overwritten.
            val state = state.value
            val checkin: CheckIn =
                state.checkins.firstOrNull { it.id == checkinId } ?: return@launchDefault
            // A missing tag is sent as an empty string.
            val previousTag = checkin.tag ?: ""
            checkinsRepository.updateCheckinTag(
                memberId = state.user.id,
                storeId = state.store.id,
                checkIn = checkin,
                previousTag = previousTag,
                currentTag = tag
            )
            fetchActivityFeed(0)

            val allCheckins = state.checkins.map { c ->
                if (c.id == checkinId) {
                    c.copy(tag = tag)
                } else {
                    c
                }
            }

            mutableState.update {
                it.copy(
                    checkins = allCheckins
                )
            }
        }
    }

    fun onChangeCheckinStatus(checkin: CheckIn, status: CheckInStatus) {
        screenModelScope.launchDefault {
            // Shows the new status right away, before the device call.
            mutableState.update {
                it.copy(
                    checkins = state.value.checkins.map { c ->
                        if (c.id == checkin.id) {
                            c.copy(statusId = status.id)
                        } else {
                            c
                        }
                    }
                )
            }

            val response = deviceRepository.updateCheckInStatus(
                status,
            )

            // Continues only when the device reports back the same status id; a null response also
            // stops here, so the repository update and the reload below are skipped while the
            // status set above stays in place.
            if (response?.checkInStatus?.id != status.id) return@launchDefault

            checkinsRepository.updateCheckinStatus(
                memberId = state.value.user.id,
                storeId = state.value.store.verifiedId(),
                checkIn = checkin,
                newStatusId = status.id
            )

            // refresh checkins list to update checkin data
            val checkins =
                checkinsRepository.getCheckInsByTicketId(
                    state.value.ticket.id
                )

            // Replaces the whole list with the server copy, dropping local edits to any check-in
            // on this ticket.
            mutableState.update {
                it.copy(
                    checkins = checkins
                )
            }

            fetchActivityFeed(0)
        }
    }

}
