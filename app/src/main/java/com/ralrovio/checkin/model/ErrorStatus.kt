/*
 * Three-state outcome, where NONE stands apart from both SUCCESS and FAIL.
 */
package com.ralrovio.checkin.model

enum class ErrorStatus {
    NONE,
    SUCCESS,
    FAIL
}
