package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.downloader.FileDownloader
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    private fun getTotalHashtags() {
        screenModelScope.launchDefault {
            val totals = checkinsRepository.getTotalHashtags(state.value.ticket.id)
            mutableState.update { it.copy(totalHashtags = totals) }
        }
    }

    private suspend fun downloadFileFromUrl(url: String, fileName: String): String {
        return coroutineScope {
            checkinsRepository.downloadTicketPhoto(url, Resources.temp, fileName)
        }
    }

    private fun downloadFile(destinationPath: String, fileName: String) {
        // A blank name returns before anything is saved, and no message is shown.
        if (fileName.isBlank()) return
        // Only a result of exactly 1 counts as success; any other value, or a thrown error, shows
        // the error message.
        var result = 0

        try
        {
            result = FileDownloader.saveFileFromResources(Resources.temp, destinationPath, fileName)
        } catch (e: Throwable) {
            // a failed save leaves the result at 0
        }
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    userMessage = if (result == 1) {
                        "Archivo descargado"
                    } else {
                        "Hubo un error al descargar el archivo"
                    }
                )
            }
        }
    }

    fun setMethodType(
        value: PaymentTypes,
        amount: Double,
        totalPayment: Double,
        refundLimit: Double
    ) {
        // Balance is handled before the new payment type is stored.
        handleBalance(amount, totalPayment, refundLimit)
        mutableState.update { it.copy(paymentType = value ) }
    }

    fun onPay(transactionId: Int?, amount: Double, note: String, isSharing: Boolean = false) {
        // Snapshot taken before either launch, so onPaySummary gets the state as of this call,
        // without the loadingPayment and isSharing values set just below.
        val state = state.value
        screenModelScope.launchDefault {
            mutableState.update { it.copy(loadingPayment = true, isSharing = isSharing) }
        }
        screenModelScope.launchDefault {
            onPaySummary(transactionId, amount, note, state)
        }
    }

    fun handleSendPaymentLink(value: Boolean, origin: DigitalTicketOrigin? = null) {
        // Only opening the modal prefills contact fields; phone code falls back to "1" without a
        // customer.
        if (value) mutableState.update {
            it.copy(
                email = it.selectedCustomer?.email ?: "",
                phoneCode = it.selectedCustomer?.phoneCode ?: "1",
                phoneNumber = it.selectedCustomer?.phoneNumber ?: ""
            )
        }
        // Any earlier notification response is cleared on both open and close.
        mutableState.update { it.copy(notificationResponse = null, showPaymentLinkModal = value, digitalTicketOrigin = origin) }
    }

    fun handleSendPaymentLinkConfirmation(value: Boolean) {
        mutableState.update { it.copy(showPaymentLinkConfirmationModal = value) }
        if (!value) mutableState.update { it.copy(isSharing = false) }
        // Runs whether the modal opens or closes, so contact fields edited meanwhile are reset to
        // the selected customer's values.
        mutableState.update {
            it.copy(
                email = it.selectedCustomer?.email ?: "",
                phoneCode = state.value.selectedCustomer?.phoneCode ?: "1",
                phoneNumber = it.selectedCustomer?.phoneNumber ?: ""
            )
        }
    }

    fun handleCancelTicketModal(value: Boolean) {
        mutableState.update { it.copy(showCancelTicketModal = value) }
    }

}
