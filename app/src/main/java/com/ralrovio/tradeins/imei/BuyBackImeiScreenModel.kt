/*
 * Holds the state of the IMEI step and calls the trade-ins repository. onImeiChange resets any
 * earlier result. onCheck runs the lookup, plus the mark status for phones passing isSamsung, and
 * keeps the result only if the IMEI was not edited meanwhile. It then either reports a problem or
 * calls save. save writes the IMEI and condition flags to the buy-back and copies the returned
 * buy-back into the shared draft. The screen reads saved to unlock testing and offers
 * onBurnSamsung only after that point.
 */
package com.ralrovio.tradeins.imei

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.gsm.client.BurnImeiRequest
import com.ralrovio.gsm.client.DeviceGsmDataResponse
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The IMEI of the traded-in phone: checked against the blacklist and the carrier lock (and, for a
 * Samsung phone, its trade-in mark), then saved on the trade-in. A blacklisted phone is not bought.
 */
class BuyBackImeiScreenModel(
    private val buybackUuid: String,
    private val store: Store,
    private val draft: MutableStateFlow<TradeInDraft>,
    private val repository: TradeInsRepository,
) : TradeInScreenModel<BuyBackImeiScreenModel.State>(State(imei = draft.value.buyBack?.imei.orEmpty())) {

    /**
     * The getters below all derive from gsm, so a new lookup result updates blacklisted,
     * carrierLocked and checked together.
     */
    data class State(
        val imei: String = "",
        val checking: Boolean = false,
        val gsm: DeviceGsmDataResponse? = null,
        /** Samsung phones only: whether the IMEI already carries a trade-in mark. */
        val samsungBurned: Boolean? = null,
        val canTurnOn: Boolean = true,
        val isBroken: Boolean = false,
        val saved: Boolean = false,
    ) {
        /**
         * Example: fifteen digits passes, while fourteen digits or any letter fails.
         */
        val validFormat: Boolean get() = imei.length == 15 && imei.all { it.isDigit() }
        /**
         * A null status or a null gsm gives false, because the nullable String equals returns
         * false for a null receiver. The comparison ignores case.
         */
        val blacklisted: Boolean get() = gsm?.gsm?.blacklistStatus.equals("YES", true)
        val invalidMessage: String? get() = gsm?.gsm?.message
        val carrierLocked: Boolean get() = gsm?.prolog?.simLock.equals("Locked", true)
        /**
         * True only after a lookup that returned without a message; a blacklisted IMEI still
         * counts as checked.
         */
        val checked: Boolean get() = gsm != null && invalidMessage == null
    }

    /**
     * Matches the draft brand, or else the manufacturer of an already saved buy-back, ignoring
     * case. The draft is read anew on each call.
     */
    private val isSamsung get() = draft.value.brand.contains("samsung", true) || draft.value.buyBack?.deviceManufacturer?.contains("samsung", true) == true

    /**
     * Non-digits are dropped and the input is cut at 15 characters. The result, mark and saved
     * flag are cleared so a stale lookup never applies to a new number.
     */
    fun onImeiChange(value: String) = update { it.copy(imei = value.filter { c -> c.isDigit() }.take(15), gsm = null, samsungBurned = null, saved = false) }

    fun onCanTurnOn(value: Boolean) = update { it.copy(canTurnOn = value) }

    fun onBroken(value: Boolean) = update { it.copy(isBroken = value) }

    /** Looks the IMEI up and, when it may be bought, saves it on the trade-in. */
    fun onCheck() {
        val imei = state.value.imei
        // Repeats the button's enabled rule, so a double tap cannot start a second lookup.
        if (!state.value.validFormat || state.value.checking) return
        // Clearing saved hides the testing section while the new lookup runs.
        update { it.copy(checking = true, saved = false) }
        launch {
            // Uses the imei captured before launch, so the lookup is for the number as it was when
            // tapped.
            val gsm = repository.getDeviceGsmData(imei, store.id)
            val burned = if (isSamsung) repository.getSamsungImeiStatus(imei) else null
            // If the IMEI changed while waiting, the stale result is dropped and the reset values
            // from onImeiChange are kept.
            update { if (it.imei == imei) it.copy(gsm = gsm, samsungBurned = burned) else it }
            when {
                // Same staleness test: an edited IMEI gets no message and no save.
                state.value.imei != imei -> Unit
                gsm == null -> notify("The IMEI could not be checked.")
                // Checked before blacklisted, so an invalid IMEI is neither saved nor reported as
                // blacklisted.
                state.value.invalidMessage != null -> notify(state.value.invalidMessage!!)
                state.value.blacklisted -> notify("This IMEI is blacklisted: the phone cannot be bought.", NotificationType.WARNING)
                else -> save(gsm)
            }
            // Cleared only after save returns, so the button stays disabled during the save as
            // well.
            update { it.copy(checking = false) }
        }
    }

    private suspend fun save(gsm: DeviceGsmDataResponse) {
        val s = state.value
        val current = draft.value
        val history = gsm.gsm?.imeiHistory.orEmpty()
        // The cost is topPrice, or 0 when that is missing, narrowed to Float. Manufacturer and
        // model come from the draft's picks, falling back to the saved buy-back's values.
        val buyBack = repository.updateBuyBackTestItemsImei(
            id = buybackUuid,
            cost = (current.topPrice ?: 0.0).toFloat(),
            deviceId = "",
            deviceManufacturer = current.brand.ifEmpty { current.buyBack?.deviceManufacturer.orEmpty() },
            deviceModel = current.model?.name ?: current.buyBack?.deviceModel.orEmpty(),
            deviceType = DeviceTypes.SMARTPHONE.rawValue,
            imei = s.imei,
            color = gsm.prolog?.color.orEmpty(),
            imeiHistory = history,
            imeiStatus = if (s.blacklisted) "BLACKLISTED" else "CLEAN",
            canDeviceTurnOn = s.canTurnOn,
            isDeviceBroken = s.isBroken,
            prolog = gsm.prolog,
        )
        // On failure saved stays false, so the testing section remains hidden.
        if (buyBack == null) {
            notify("The IMEI could not be saved.")
            return
        }
        // The carrier is only ever switched to LOCKED; an unlocked result leaves the draft's
        // earlier carrier in place.
        draft.value = current.copy(
            buyBack = buyBack,
            carrier = if (s.carrierLocked) com.adcentral.client.model.device.DeviceCarrierModes.LOCKED else current.carrier
        )
        update { it.copy(saved = true) }
    }

    /** Marks a Samsung phone's IMEI as traded in. */
    fun onBurnSamsung() {
        launch {
            repository.onBurnSamsungImei(BurnImeiRequest(state.value.imei, store.id))
            // The status is read back rather than assuming the burn worked, so the screen shows
            // what the repository reports.
            val burned = repository.getSamsungImeiStatus(state.value.imei)
            update { it.copy(samsungBurned = burned) }
        }
    }
}
