/*
 * Fixes each label size to a PaperSettings whose dimensions are decimal values passed through
 * to1by72Inches; the min and max limits stay at 0.0 in every entry.
 */
package com.ralrovio.checkin.model

enum class MacOsPrinterLabelSettings(val paperSettings: PaperSettings) {

    /**
     * Plain entries use the paper size as the image area and keep ScaleType.NONE.
     */
    LABEL_59MM(PaperSettings(to1by72Inches(2.13), to1by72Inches(5.0), to1by72Inches(2.13), to1by72Inches(5.0))),
    LABEL_29MM(PaperSettings(to1by72Inches(1.1), to1by72Inches(3.5), to1by72Inches(1.1), to1by72Inches(3.5))),
    /**
     * Entries ending in FIX scale to fit an image area smaller than the paper. For example, a
     * width of 1.5 gives an image-area width of to1by72Inches(1.5) minus to1by72Inches(0.1).
     */
    LABEL_29MM_FIX(
        PaperSettings(
            to1by72Inches(1.5),
            to1by72Inches(3.5),
            to1by72Inches(1.5) - to1by72Inches(0.1),
            to1by72Inches(3.5) - to1by72Inches(0.1),
            ScaleType.SCALE_TO_FIT
        )
    ),
    LABEL_29MM_FIX_SEQUOIA(
        PaperSettings(
            to1by72Inches(1.2),
            to1by72Inches(3.3),
            to1by72Inches(1.2) - to1by72Inches(0.1),
            to1by72Inches(3.3) - to1by72Inches(0.1),
            ScaleType.SCALE_TO_FIT
        )
    ),
    LABEL_19MM(PaperSettings(to1by72Inches(0.74), to1by72Inches(2.5), to1by72Inches(0.74), to1by72Inches(2.5))),
    /**
     * Height shrinks by 0.2 here, not 0.1.
     */
    LABEL_19MM_FIX(
        PaperSettings(
            to1by72Inches(1.3),
            to1by72Inches(2.8),
            to1by72Inches(1.3) - to1by72Inches(0.1),
            to1by72Inches(2.8) - to1by72Inches(0.2),
            ScaleType.SCALE_TO_FIT
        )
    ), //19mm
    LABEL_19MM_FIX_SEQUOIA(
        PaperSettings(
            to1by72Inches(0.74),
            to1by72Inches(2.3),
            to1by72Inches(0.74),
            to1by72Inches(2.3),
            ScaleType.SCALE_TO_FIT
        )
    );
}
