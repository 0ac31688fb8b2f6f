// Stand-in for the program's backend: the control route that only tests' own set-up and tries call (billing gates, sent codes and mails).
package com.adcentral.server

import com.adcentral.client.model.core.SystemSetting
import com.ralrovio.checkin.server.model.push.StorePushMessage
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable

/** A store's billing gates: paid-up flag, its organization's diagnostic credits, Stripe account ready. */
@Serializable
class StoreGates(val storeId: Int = 0, val active: Boolean? = null, val credits: Int? = null, val stripeReady: Boolean? = null)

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
            if (gates.active != null && gates.active != state.store.active) saveStore(state.store.copy(active = gates.active))
            StoreGates(storeId, state.store.active, credits[state.store.organizationId], state.stripeReady)
        }
        call.answer(answer)
    }
    get("/control/sms-codes") { call.answer(backend.locked { smsSent.toList() }) }
    // Every kept code expires now (the "expired code" path).
    post("/control/sms-codes/expire") { call.answer(backend.locked { smsSent.onEach { it.expiresAt = now() }.size }) }
    get("/control/mails") { call.answer(backend.locked { mails.toList() }) }
    get("/control/stores") { call.answer(backend.locked { stores.values.map { StoreGates(it.store.id, it.store.active, credits[it.store.organizationId], it.stripeReady) } }) }
    // E.g. the maintenance banner: {"type":"MAINTENANCE_ALERT","value":"…","enabled":true}.
    post("/control/system-setting") {
        val setting = call.body<SystemSetting>()
        backend.locked { systemSettings[setting.type] = setting }
        call.answer(setting)
    }
}
