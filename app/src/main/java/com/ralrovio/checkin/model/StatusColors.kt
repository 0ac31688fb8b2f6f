/*
 * Pairs each fixed opaque Compose color with the names of five PNG images, one for each of the
 * plain, selected, blocked, hover and locked states. Every name is the constant's own name plus a
 * state suffix and ".png". The companion lookups scan the entries in declaration order and return
 * the matching image name for the first constant whose color equals the one given. When no color
 * matches, they fall back to the first declared constant, CFF2DC5, so callers always get a name
 * back. No state is kept or changed.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.graphics.Color

/**
 * The five strings are plain file names with no folder, so whoever loads them decides where they
 * come from. A constant added here needs all six arguments, and its names should follow the same
 * "<name>-<state>.png" pattern as the others.
 */
enum class StatusColors(val value: Color, val image : String, val imageSelected: String, val imageBlocked: String, val imageHover : String, val imageLocked : String) {
    /**
     * Declared first, so it is the fallback for every ByColor lookup when the color is unknown.
     * Moving another constant above it changes what unmatched colors resolve to.
     */
    CFF2DC5(Color(0xFFFF2DC5), "CFF2DC5-image.png", "CFF2DC5-selected.png", "CFF2DC5-blocked.png", "CFF2DC5-hover.png", "CFF2DC5-locked.png"),
    CCA124E(Color(0xFFCA124E), "CCA124E-image.png", "CCA124E-selected.png", "CCA124E-blocked.png", "CCA124E-hover.png", "CCA124E-locked.png"),
    C855143(Color(0xFF855143), "C855143-image.png", "C855143-selected.png", "C855143-blocked.png", "C855143-hover.png", "C855143-locked.png"),

    CFF5500(Color(0xFFFF5500), "CFF5500-image.png", "CFF5500-selected.png", "CFF5500-blocked.png", "CFF5500-hover.png", "CFF5500-locked.png"),
    CFFCF00(Color(0xFFFFCF00), "CFFCF00-image.png", "CFFCF00-selected.png", "CFFCF00-blocked.png", "CFFCF00-hover.png", "CFFCF00-locked.png"),
    CCBBA18(Color(0xFFCBBA18), "CCBBA18-image.png", "CCBBA18-selected.png", "CCBBA18-blocked.png", "CCBBA18-hover.png", "CCBBA18-locked.png"),
    C88DC00(Color(0xFF88DC00), "C88DC00-image.png", "C88DC00-selected.png", "C88DC00-blocked.png", "C88DC00-hover.png", "C88DC00-locked.png"),
    C00884E(Color(0xFF00884E), "C00884E-image.png", "C00884E-selected.png", "C00884E-blocked.png", "C00884E-hover.png", "C00884E-locked.png"),
    C0085C6(Color(0xFF0085C6), "C0085C6-image.png", "C0085C6-selected.png", "C0085C6-blocked.png", "C0085C6-hover.png", "C0085C6-locked.png"),

    C4E93FF(Color(0xFF4E93FF), "C4E93FF-image.png", "C4E93FF-selected.png", "C4E93FF-blocked.png", "C4E93FF-hover.png", "C4E93FF-locked.png"),
    C44CBFF(Color(0xFF44CBFF), "C44CBFF-image.png", "C44CBFF-selected.png", "C44CBFF-blocked.png", "C44CBFF-hover.png", "C44CBFF-locked.png"),
    C842AD8(Color(0xFF842AD8), "C842AD8-image.png", "C842AD8-selected.png", "C842AD8-blocked.png", "C842AD8-hover.png", "C842AD8-locked.png"),
    C808080(Color(0xFF808080), "C808080-image.png", "C808080-selected.png", "C808080-blocked.png", "C808080-hover.png", "C808080-locked.png"),
    C333333(Color(0xFF333333), "C333333-image.png", "C333333-selected.png", "C333333-blocked.png", "C333333-hover.png", "C333333-locked.png"),

    CFF686B(Color(0xFFFF686B), "CFF686B-image.png", "CFF686B-selected.png", "CFF686B-blocked.png", "CFF686B-hover.png", "CFF686B-locked.png"),
    CFF92F4(Color(0xFFFF92F4), "CFF92F4-image.png", "CFF92F4-selected.png", "CFF92F4-blocked.png", "CFF92F4-hover.png", "CFF92F4-locked.png"),
    CFFA7A9(Color(0xFFFFA7A9), "CFFA7A9-image.png", "CFFA7A9-selected.png", "CFFA7A9-blocked.png", "CFFA7A9-hover.png", "CFFA7A9-locked.png"),
    C89278D(Color(0xFF89278D), "C89278D-image.png", "C89278D-selected.png", "C89278D-blocked.png", "C89278D-hover.png", "C89278D-locked.png"),
    C98AEBF(Color(0xFF98AEBF), "C98AEBF-image.png", "C98AEBF-selected.png", "C98AEBF-blocked.png", "C98AEBF-hover.png", "C98AEBF-locked.png"),
    C5AA1C1(Color(0xFF5AA1C1), "C5AA1C1-image.png", "C5AA1C1-selected.png", "C5AA1C1-blocked.png", "C5AA1C1-hover.png", "C5AA1C1-locked.png"),

    C1C4A96(Color(0xFF1C4A96), "C1C4A96-image.png", "C1C4A96-selected.png", "C1C4A96-blocked.png", "C1C4A96-hover.png", "C1C4A96-locked.png"),
    C00D0C9(Color(0xFF00D0C9), "C00D0C9-image.png", "C00D0C9-selected.png", "C00D0C9-blocked.png", "C00D0C9-hover.png", "C00D0C9-locked.png"),
    C5F41E7(Color(0xFF5F41E7), "C5F41E7-image.png", "C5F41E7-selected.png", "C5F41E7-blocked.png", "C5F41E7-hover.png", "C5F41E7-locked.png"),
    C164DBF(Color(0xFF164DBF), "C164DBF-image.png", "C164DBF-selected.png", "C164DBF-blocked.png", "C164DBF-hover.png", "C164DBF-locked.png"),
    CD0D0D0(Color(0xFFD0D0D0), "CD0D0D0-image.png", "CD0D0D0-selected.png", "CD0D0D0-blocked.png", "CD0D0D0-hover.png", "CD0D0D0-locked.png"),
    CF0AE49(Color(0xFFF0AE49), "CF0AE49-image.png", "CF0AE49-selected.png", "CF0AE49-blocked.png", "CF0AE49-hover.png", "CF0AE49-locked.png"),

    CB364F1(Color(0xFFB364F1), "CB364F1-image.png", "CB364F1-selected.png", "CB364F1-blocked.png", "CB364F1-hover.png", "CB364F1-locked.png"),
    CFF2D2D(Color(0xFFFF2D2D), "CFF2D2D-image.png", "CFF2D2D-selected.png", "CFF2D2D-blocked.png", "CFF2D2D-hover.png", "CFF2D2D-locked.png"),
    CE03177(Color(0xFFE03177), "CE03177-image.png", "CE03177-selected.png", "CE03177-blocked.png", "CE03177-hover.png", "CE03177-locked.png"),


    C65BFAE(Color(0xFF65BFAE), "C65BFAE-image.png", "C65BFAE-selected.png", "C65BFAE-blocked.png", "C65BFAE-hover.png", "C65BFAE-locked.png"),
    C1CC83C(Color(0xFF1CC83C), "C1CC83C-image.png", "C1CC83C-selected.png", "C1CC83C-blocked.png", "C1CC83C-hover.png", "C1CC83C-locked.png"),
    C6D8D0B(Color(0xFF6D8D0B), "C6D8D0B-image.png", "C6D8D0B-selected.png", "C6D8D0B-blocked.png", "C6D8D0B-hover.png", "C6D8D0B-locked.png"),
    CD9634B(Color(0xFFD9634B), "CD9634B-image.png", "CD9634B-selected.png", "CD9634B-blocked.png", "CD9634B-hover.png", "CD9634B-locked.png"),
    CD77637(Color(0xFFD77637), "CD77637-image.png", "CD77637-selected.png", "CD77637-blocked.png", "CD77637-hover.png", "CD77637-locked.png"),
    C4E2009(Color(0xFF4E2009), "C4E2009-image.png", "C4E2009-selected.png", "C4E2009-blocked.png", "C4E2009-hover.png", "C4E2009-locked.png"),

    /**
     * The semicolon ends the constant list and is needed before the companion object that follows.
     */
    C000000(Color(0xFF000000), "C000000-image.png", "C000000-selected.png", "C000000-blocked.png", "C000000-hover.png", "C000000-locked.png");

    companion object {
        /**
         * Reads the field straight from the given constant, with no search and no fallback, so it
         * gives the same result as item.imageHover.
         */
        fun getImageHover(item : StatusColors) : String {
            return item.imageHover
        }

        /**
         * The search compares the whole Color value, alpha included. For example,
         * Color(0xFFFF2DC5) matches CFF2DC5, but Color(0x80FF2DC5) matches nothing and returns
         * "CFF2DC5-hover.png" from the first constant. Each call is a linear scan over all the
         * entries.
         */
        fun getImageHoverByColor(color: Color): String {
            return StatusColors.entries.firstOrNull { it.value == color }?.imageHover ?: StatusColors.entries.first().imageHover
        }

        /**
         * Uses the same first-match search and first-entry fallback as the hover lookup, but
         * returns the blocked image.
         */
        fun getImageBlockedByColor(color: Color): String {
            return StatusColors.entries.firstOrNull { it.value == color }?.imageBlocked ?: StatusColors.entries.first().imageBlocked
        }

        /**
         * Uses the same search and fallback, returning the selected image.
         */
        fun getImageSelectedByColor(color: Color): String {
            return StatusColors.entries.firstOrNull { it.value == color }?.imageSelected ?: StatusColors.entries.first().imageSelected
        }

        /**
         * Uses the same search and fallback, returning the plain image.
         */
        fun getImageByColor(color: Color): String {
            return StatusColors.entries.firstOrNull { it.value == color }?.image ?: StatusColors.entries.first().image
        }

        /**
         * Uses the same search and fallback, returning the locked image.
         */
        fun getImageLockedByColor(color: Color): String {
            return StatusColors.entries.firstOrNull { it.value == color }?.imageLocked ?: StatusColors.entries.first().imageLocked
        }
    }
}
