/*
 * Names exactly three layers: main text, secondary text and an edges gradient.
 */
package com.ralrovio.checkin.base.uiControls

enum class MarqueeLayers {
    MainText,
    SecondaryText,
    EdgesGradient
}
