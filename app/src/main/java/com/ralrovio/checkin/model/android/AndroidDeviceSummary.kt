/*
 * Groups an Android device's findings into seven string lists, one per category such as battery,
 * IMEI or account locks.
 */
package com.ralrovio.checkin.model.android

/**
 * Each list defaults to a one-element list, never an empty one.
 */
data class AndroidDeviceSummary (
    val internalHardwareProblems: List<String> = listOf(""),
    val deviceWarnings: List<String> = listOf(""),
    val manualTestsProblems: List<String> = listOf(""),
    val externalHardwareProblems: List<String> = listOf(""),
    val batteryProblems: List<String> = listOf(""),
    val accountLocksProblems: List<String> = listOf(""),
    val imeiProblems: List<String> = listOf("")
)
