// Stand-in for the program's backend: the IMEI look-ups (/prolog/check-blacklist, /gsm/v2). An IMEI is clean unless
// on the blacklist (the system property `checkin.blacklist`, comma-separated, plus the IMEIs `/control/tradeins` adds);
// make and model come from tests saved for it.
package com.adcentral.server

import com.ralrovio.gsm.client.PrologBlackListResponse
import com.ralrovio.gsm.client.toGSMResponse
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

private fun Backend.lookUpImei(imei: String): PrologBlackListResponse {
    if (imei.length !in 14..16 || !imei.all(Char::isDigit)) refuse(HttpStatusCode.BadRequest, "not an IMEI: $imei")
    val known = diagnosticsData.tests.values.lastOrNull { it.deviceId == imei && it.deviceModel.isNotBlank() }
    return PrologBlackListResponse(
        imei = imei, brand = known?.deviceManufacturer.orEmpty(), model = known?.deviceModel.orEmpty(),
        marketingName = known?.let { "${it.deviceManufacturer} ${it.deviceModel}".trim() }.orEmpty(), blacklisted = imei in moduleData.tradeIns.blacklisted,
    )
}

fun Route.gsmRoutes(backend: Backend) {
    get("/prolog/check-blacklist/{deviceId}") {
        call.session(backend)
        call.answer(backend.locked { lookUpImei(call.parameters["deviceId"]!!.trim()) })
    }
    get("/gsm/v2/{deviceId}") {
        call.session(backend)
        call.answer(backend.locked { lookUpImei(call.parameters["deviceId"]!!.trim()).toGSMResponse() })
    }
}
