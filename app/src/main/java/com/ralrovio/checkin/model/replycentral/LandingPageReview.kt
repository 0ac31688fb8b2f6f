/*
 * Holds the title, one label per star rating from one to five, feedback and submit texts, and a
 * mandatory-feedback flag.
 */
package com.ralrovio.checkin.model.replycentral

/**
 * Being a data class, instances with equal fields compare equal.
 */
data class LandingPageReview (
    val title: String,
    val starOneText: String,
    val starTwoText: String,
    val starThreeText: String,
    val starFourText: String,
    val starFiveText: String,
    val feedbackText: String,
    val submitText: String,
    val isFeedbackMandatory: Boolean
)
