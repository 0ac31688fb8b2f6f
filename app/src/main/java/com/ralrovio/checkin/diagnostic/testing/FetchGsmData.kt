package com.ralrovio.checkin.diagnostic.testing

/**
 * The IMEI lookup getGSMData starts for an unverified IMEI. runGetGsmData marks the IMEI verified,
 * with its brand, model and list statuses, and spends the phone's one credit; useGsmValidation is
 * then set, so getGSMData's other branch (the same phone read again, as after Activate) spends no
 * second one. Connecting the next phone clears both flags.
 */
internal suspend fun TestingBatchComponentImpl.fetchGsmData(imei: String) {
    runGetGsmData(imei)
    data = data.copy(useGsmValidation = true)
}
