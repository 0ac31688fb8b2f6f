// Stand-in for the program's backend: the control route that only tests' own set-up and tries call (billing gates, add-ons, organization logo, sent codes and mails, uploaded device logs, minimum client version).
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.SystemSetting
import com.ralrovio.checkin.server.model.push.StorePushMessage
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.util.AttributeKey
import kotlinx.serialization.Serializable
import java.util.Base64

/**
 * A store's billing gates: paid-up flag, its organization's diagnostic credits, Stripe account ready; and what is sold
 * with the store: a card-terminal device ([deviceTerminal]) and the add-on features beyond the default ones ([addOns]);
 * [logo]: its organization's logo, an image file (PNG, JPEG…) in Base64.
 */
@Serializable
class StoreGates(
    val storeId: Int = 0, val active: Boolean? = null, val credits: Int? = null, val stripeReady: Boolean? = null,
    val deviceTerminal: Boolean? = null, val addOns: List<CheckinFeatureTypes>? = null, val logo: String? = null,
)

private fun Backend.gates(state: StoreState) = StoreGates(
    state.store.id, state.store.active, credits[state.store.organizationId], state.stripeReady, state.store.isDeviceTerminal, state.features - Backend.defaultFeatures.toSet(),
    logos[state.store.organizationId]?.let(Base64.getEncoder()::encodeToString),
)

@Serializable
class MinClientVersion(val version: String? = null)

/** A raw device log uploaded with a test: its store, test, file name and size in bytes. */
@Serializable
class DeviceLogFile(val storeId: Int, val testId: Int, val fileName: String, val size: Int)

private val minClientVersionKey = AttributeKey<String>("minClientVersion")

/** A check-in client (it sends X-AC-Client) whose User-Agent "<platform>/<x.y.z>" is below the minimum is refused with 499. */
fun ApplicationCall.checkClientVersion() {
    val minimum = application.attributes.getOrNull(minClientVersionKey) ?: return
    if (request.headers["X-AC-Client"] == null) return
    val version = request.headers[HttpHeaders.UserAgent]?.substringAfterLast('/') ?: return
    val (have, need) = listOf(version, minimum).map { v -> v.split('.').map { it.toIntOrNull() ?: 0 } }
    val first = (0 until maxOf(have.size, need.size)).map { have.getOrElse(it) { 0 } - need.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
    if (first != null && first < 0) refuse(HttpStatusCode(499, "Client Update Required"), "client $version is below $minimum")
}

fun Route.controlRoutes(backend: Backend) {
    // Sets the given gates (others stay) and answers all of them; the store's channel hears of the change.
    post("/control/store/{storeId}") {
        val storeId = call.parameters["storeId"]!!.toIntOrNull() ?: notFound("store")
        val gates = call.body<StoreGates>()
        val answer = backend.locked {
            val state = storeState(storeId)
            gates.credits?.let { credits[state.store.organizationId] = it }
            if (gates.stripeReady != null && gates.stripeReady != state.stripeReady) {
                state.stripeReady = gates.stripeReady
                if (gates.stripeReady) push.publish(storeId, StorePushMessage.StripeStatusMessage.ReadyForChargesPayouts)
            }
            gates.addOns?.let { state.features = (Backend.defaultFeatures + it).distinct() }
            gates.logo?.let { logos[state.store.organizationId] = Base64.getDecoder().decode(it) }
            if (gates.deviceTerminal != null) saveStore(state.store.copy(isDeviceTerminal = gates.deviceTerminal))
            if (gates.active != null && gates.active != state.store.active) saveStore(state.store.copy(active = gates.active))
            gates(state)
        }
        call.answer(answer)
    }
    // The lowest client version served ({"version":"x.y.z"}; {"version":null}: none, the default).
    post("/control/min-client-version") {
        val minimum = call.body<MinClientVersion>()
        minimum.version?.let { call.application.attributes.put(minClientVersionKey, it) } ?: call.application.attributes.remove(minClientVersionKey)
        call.answer(minimum)
    }
    get("/control/sms-codes") { call.answer(backend.locked { smsSent.toList() }) }
    // Every kept code expires now (the "expired code" path).
    post("/control/sms-codes/expire") { call.answer(backend.locked { smsSent.onEach { it.expiresAt = now() }.size }) }
    get("/control/mails") { call.answer(backend.locked { mails.toList() }) }
    get("/control/device-logs") {
        call.answer(backend.locked {
            ticketData.deviceCheckIns.logFiles.map { (key, bytes) ->
                key.split('/', limit = 3).let { DeviceLogFile(it[0].toInt(), it[1].toInt(), it[2], bytes.size) }
            }
        })
    }
    get("/control/stores") { call.answer(backend.locked { stores.values.map { gates(it) } }) }
    // E.g. the maintenance banner: {"type":"MAINTENANCE_ALERT","value":"…","enabled":true}.
    post("/control/system-setting") {
        val setting = call.body<SystemSetting>()
        backend.locked { systemSettings[setting.type] = setting }
        call.answer(setting)
    }
}
