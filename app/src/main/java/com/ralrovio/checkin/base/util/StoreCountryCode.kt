package com.ralrovio.checkin.base.util

import com.adcentral.client.model.core.Store

/** The phone code of the store's country ("" when the store has no country), used to prefill phone fields. */
fun storeCountryCode(store: Store?): String = store?.country?.phoneCode.orEmpty()
