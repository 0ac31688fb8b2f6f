package com.ralrovio.checkin.dashboard

/**
 * Sets the current store as the Sentry user
 */
internal suspend fun DashboardComponentImpl.collectStoreFlow() = storeFlow().collect(SentryUserSetter)
