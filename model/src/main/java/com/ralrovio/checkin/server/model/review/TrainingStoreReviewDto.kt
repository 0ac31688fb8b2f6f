/*
 * Serializable record of one training's store review, holding its comment, response text, a
 * selected flag and an integer rating.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class TrainingStoreReviewDto(
    val trainingId: String,
    val comment: String,
    val response: String,
    val selected: Boolean,
    val rating: Int
)
