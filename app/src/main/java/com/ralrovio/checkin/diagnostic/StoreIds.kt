package com.ralrovio.checkin.diagnostic

import com.adcentral.client.model.core.Store

/** The id the diagnostic calls send for the store (the server checks it belongs to the user). */
fun Store.verifiedId(): Int = id
