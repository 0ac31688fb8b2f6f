/*
 * Lists the trade-in check sections and pairs each one with an icon asset path and a heading. Each
 * heading comes from calling localized() on a string resource from either the MR or the AR set.
 * Enum entries are built once, when the class is first initialized, so every heading is computed
 * at that point and never recomputed afterwards.
 */
package com.ralrovio.checkin.model.tradeins

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR

/**
 * For most entries, icon is a relative SVG path under icons/. AFTERMARKET_ANDROID,
 * AFTERMARKET_IOS, OEM_S_PENCIL and CONTACT_WITH_LIQUIDS carry an empty string instead.
 */
enum class PartsSections(
    val icon: String,
    val text: String,
) {
    BATTERY_INFO(
        icon = "icons/battery.svg",
        text = MR.strings.battery_info.localized(),
    ),
    ACCOUNT_LOCK(
        icon = "icons/account-lock.svg",
        text = MR.strings.account_lock.localized(),
    ),
    PARTS_VERIFICATION(
        icon = "icons/parts-verification.svg",
        text = MR.strings.parts_verification.localized(),
    ),
    INTERNAL_DIAGNOSTICS(
        icon = "icons/internal-diagnostics.svg",
        text = MR.strings.buyback_test_popup_internal_diagnostics.localized(),
    ),
    EXTERNAL_DIAGNOSTICS(
        icon = "icons/search.svg",
        text = MR.strings.buyback_external_diagnostics.localized(),
    ),
    COSMETIC_EVALUATION(
        icon = "icons/check-pointy.svg",
        text = MR.strings.buyback_cosmetic_evaluation.localized(),
    ),
    CARRIER_STATUS(
        icon = "icons/carrier-lock-status.svg",
        text = MR.strings.carrier_lock_status.localized(),
    ),
    AFTERMARKET_ANDROID(
        icon = "",
        text = MR.strings.does_this_device_have_aftermarket_display.localized()
    ),
    AFTERMARKET_IOS(
        icon = "",
        text = MR.strings.does_this_device_have_aftermarket_display_backglass.localized()
    ),
    OEM_S_PENCIL(
        icon = "",
        text = AR.strings.is_the_original_oem_s_pen_included_and_functional.localized()
    ),
    /**
     * DEVICE_DIAGNOSTICS uses the same icons/search.svg as EXTERNAL_DIAGNOSTICS, so the icon alone
     * does not tell these two sections apart.
     */
    DEVICE_DIAGNOSTICS(
        icon = "icons/search.svg",
        text = AR.strings.device_diagnostics.localized()
    ),
    CONTACT_WITH_LIQUIDS(
        icon = "",
        text = AR.strings.device_was_in_contact_with_liquids.localized()
    ),
    FRONT_REAR_CAMERA_WORKING(
        icon = "",
        text = AR.strings.front_back_cameras_working.localized()
    );
}
