/*
 * For each emitted store, tags Sentry with the store's verified id and sets a Sentry user built
 * from the store id.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.repository.util.UtilRepository

import io.sentry.Sentry
import io.sentry.protocol.User

import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets the user for sentry
 */
internal object SentryUserSetter : FlowCollector<Store> {
    override suspend fun emit(value: Store) {
        // A verified id of zero skips both the tag and the user.
        if (value.verifiedId() != 0) {
            Sentry.setTag("storeId", value.verifiedId().toString())
            val user = User()
            user.id = value.id.toString()
            Sentry.setUser(user)
        }
    }
}
