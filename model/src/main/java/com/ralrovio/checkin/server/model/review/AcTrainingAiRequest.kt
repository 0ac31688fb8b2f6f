/*
 * Models a training request as one of three phases, each with a store id; kotlinx.serialization
 * records which subclass it is by its SerialName, so decoding restores the right phase.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class AcTrainingAiRequest {
    abstract val storeId: Int

    @Serializable
    @SerialName("phase_1")
    data class Phase1(
        override val storeId: Int
    ) : AcTrainingAiRequest()

    @Serializable
    @SerialName("phase_2")
    data class Phase2(
        val selectedTrainingReviews: List<AcTrainingReviews>,
        override val storeId: Int
    ) : AcTrainingAiRequest()

    @Serializable
    @SerialName("phase_3")
    data class Phase3(
        val reviews: List<ReviewAiRequest>,
        val reviewsType: AcTrainingReviewType,
        override val storeId: Int
    ) : AcTrainingAiRequest()
}
