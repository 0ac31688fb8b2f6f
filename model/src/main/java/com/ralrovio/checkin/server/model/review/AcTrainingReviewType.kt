/*
 * Names two kinds of training review; kotlinx serialization writes each one as its constant name.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
enum class AcTrainingReviewType {
    TRAINING,
    SOCIAL_MEDIA,
}
