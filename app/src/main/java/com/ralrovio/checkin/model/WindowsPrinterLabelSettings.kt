/*
 * Ties each label size to a PaperSettings holding minimum and maximum width and height, and every
 * entry uses the same range for both dimensions.
 */
package com.ralrovio.checkin.model

enum class WindowsPrinterLabelSettings(val paperSettings: PaperSettings) {
    /**
     * These bounds are literal numbers, unlike the other two entries, which pass their values
     * through to1by72Inches.
     */
    LABEL_59MM(
        PaperSettings(
            widthMin = 167.24,
            widthMax = 294.80,
            heightMin = 167.24,
            heightMax = 294.80
        )
    ),
    LABEL_29MM(
        PaperSettings(
            widthMin = to1by72Inches(1.1),
            widthMax = to1by72Inches(3.6),
            heightMin = to1by72Inches(1.1),
            heightMax = to1by72Inches(3.6)
        )
    ),
    LABEL_19MM(
        PaperSettings(
            widthMin = to1by72Inches(0.83),
            widthMax = to1by72Inches(2.8),
            heightMin = to1by72Inches(0.83),
            heightMax = to1by72Inches(2.8)
        )
    )
}
