package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.ralrovio.checkin.model.PrintTicketInfo
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the ticket summary state; navigation requests go out as Events on a shared flow rather
 * than through state.
 */
class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {
    /**
     * No replay or buffer, so an event emitted while nothing collects is dropped, and emit
     * suspends until collectors take it.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    private suspend fun getTicketPrintData(): PrintTicketInfo = coroutineScope {
        ticketPrintData()
    }

    /* --------------------------------------------------------------------------------------------------------- */
    fun onAddNewTest(checkin: CheckIn) {
        screenModelScope.launchDefault {
            val currentState = state.value
            // No previous test means a manual test; a manual test is mapped to a platform by its brand
            val testType = checkin.tests.lastOrNull()?.testType ?: DeviceTestTypes.MANUAL
            val type = when (testType) {
                DeviceTestTypes.IOS, DeviceTestTypes.ANDROID -> testType
                DeviceTestTypes.MANUAL -> {
                    // An empty test list keeps MANUAL; a manual last test maps to IOS only for
                    // brand "apple" in any case, otherwise ANDROID, including a null brand.
                    val type = when (val last = checkin.tests.lastOrNull()){
                        is DeviceTest.IOS -> testType
                        is DeviceTest.Android -> testType
                        is DeviceTest.Manual -> {
                            if(last.deviceBrand?.lowercase() == "apple")
                                DeviceTestTypes.IOS
                            else
                                DeviceTestTypes.ANDROID
                        }
                        null -> testType
                    }
                    type
                }
            }

            eventsMutableFlow.emit(Events.OnDeviceConnection(
                ticket = currentState.ticket,
                checkin = checkin.copy(testType = type),
                testType = when(checkin.testType){
                    DeviceTestTypes.IOS, DeviceTestTypes.ANDROID -> checkin.testType
                    DeviceTestTypes.MANUAL -> type
                },
                deviceType = checkin.deviceType))
        }
    }

    fun onViewTests(checkin: CheckIn) {
        screenModelScope.launchDefault {
            val currentState = state.value
            // A null lookup leaves state unchanged and emits no event.
            checkinsRepository.getCheckinById(checkin.id)?.let {
                // Only the matching check-in is replaced; list order is kept.
                mutableState.update { state ->
                    val newCheckins = currentState.checkins.map { item: CheckIn ->
                        if (item.id == checkin.id) it else item
                    }
                    state.copy(checkins = newCheckins)
                }
                eventsMutableFlow.emit(Events.OnViewTests(
                    ticket = currentState.ticket,
                    checkin = it))
            }
        }
    }

    fun onViewCheckinTest(checkin: CheckIn, test: DeviceTest) {
        screenModelScope.launchDefault {
            val currentState = state.value
            eventsMutableFlow.emit(Events.OnViewTest(
                ticket = currentState.ticket,
                checkin = checkin,
                test = test))
        }
    }

    fun onViewCheckinForm(checkin: CheckIn) {
        screenModelScope.launchDefault {
            val currentState = state.value
            eventsMutableFlow.emit(Events.OnViewCheckinForm(
                ticket = currentState.ticket,
                checkin = checkin))
        }
    }

    fun onFetchMoreHashtags(step: Int) {
        // Moving past the current step needs the more-data flag; the same or an earlier step
        // always refetches.
        if(step > state.value.hashtagsStep){
            if(state.value.hashtagsFetchMoreData)
                fetchHashtagsData(step)
        }else
            fetchHashtagsData(step)
    }

    fun onActivityFeedHashtag(hashtag: String) {
        // Selecting the active hashtag again clears the filter
        mutableState.update {
            it.copy(activityFeedQuery = if(hashtag == state.value.activityFeedQuery) "" else hashtag)
        }
        // A new filter restarts the feed at page 0.
        fetchActivityFeed(0)
    }

    fun onRemovePhotoComment(activityFeed: TicketActivityFeed.Photo){
        // hasPhotos is set true even when the photo list is empty.
        mutableState.update { it.copy(
            hasPhotos = true,
            photos = activityFeed.photos,
            createdOn = activityFeed.createdOn,
            activityFeedSelected = activityFeed
        )}
    }
}
