/*
 * Defines the result labels for trade-in checks, each with a localized text and an isGood flag
 * that sorts outcomes into passing and failing. As with other enums, each text is resolved once,
 * when the class is first initialized.
 */
package com.ralrovio.checkin.model.tradeins

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR

@Suppress("PropertyName")
enum class PartsStatus(
    val text: String,
    val isGood: Boolean,
) {
    ALL_GOOD(text = MR.strings.all_good.localized(), isGood = true),
    HEALTHY(text = MR.strings.healthy.localized(), isGood = true),
    APPROVED(text = MR.strings.buyback_label_approved.localized(), isGood = true),
    REMOVE_LOCKS(text = MR.strings.remove_locks.localized(), isGood = false),
    REQUIRES_ATTENTION(text = MR.strings.requires_attention.localized(), isGood = false),
    /**
     * PREVIOUSLY_REPAIRED reuses the requires_attention string, so its text is identical to
     * REQUIRES_ATTENTION. Only the enum constant distinguishes the two.
     */
    PREVIOUSLY_REPAIRED(text = MR.strings.requires_attention.localized(), isGood = false),
    NEEDS_REPAIR(text = MR.strings.needs_repair.localized(), isGood = false),
    UNKNOWN(text = MR.strings.unknown.localized(), isGood = false),
    /**
     * NOT_PROVIDED counts as good while NOT_APPLY does not, so the two give opposite results in
     * any isGood check.
     */
    NOT_PROVIDED(text = MR.strings.not_provided.localized(), isGood = true),
    YES(text = MR.strings.checkins_device_manual_form_yes.localized(), isGood = true),
    NO(text = MR.strings.checkins_device_manual_form_no.localized(), isGood = false),
    COMPLETED(text = MR.strings.completed.localized(), isGood = true),
    ISSUES_FOUND(text = MR.strings.issues_found.localized(), isGood = false),
    NOT_APPLY(text = MR.strings.na.localized(), isGood = false),
    FINANCED(text = MR.strings.financed.localized(), isGood = false),
    LOCKED(text = MR.strings.locked.localized(), isGood = false),
    UNLOCKED(text = MR.strings.unlocked.localized(), isGood = true),
    NEEDS_ACTIVATION(text = AR.strings.needs_activation.localized(), isGood = false);
}
