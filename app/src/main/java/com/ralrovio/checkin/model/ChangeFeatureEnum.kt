/*
 * Names two feature values, TESTING_MODE and UPLOADING_FILES, that callers can select.
 */
package com.ralrovio.checkin.model

enum class ChangeFeatureEnum {
    TESTING_MODE,
    UPLOADING_FILES
}
