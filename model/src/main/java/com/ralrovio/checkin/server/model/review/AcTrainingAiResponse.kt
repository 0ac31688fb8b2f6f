/*
 * A sealed, serializable AI response for a training review, in three phases; kotlinx serialization
 * tells the phases apart by their SerialName values, used as the class discriminator.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class AcTrainingAiResponse {
    @Serializable
    @SerialName("phase_1")
    data class Phase1(
        val trainingStores: List<TrainingStoreReviewDto>,
    ) : AcTrainingAiResponse()

    /**
     * Has no fields, so only its discriminator is written when serialized.
     */
    @Serializable
    @SerialName("phase_2")
    data object Phase2 : AcTrainingAiResponse()

    @Serializable
    @SerialName("phase_3")
    data class Phase3(
        val responses: List<ReviewAiResponse>
    ): AcTrainingAiResponse()
}
