/*
 * Update states published through CheckInServiceClient.clientUpdateStatus, which starts at
 * UP_TO_DATE.
 */
package com.ralrovio.checkin.client

enum class ClientUpdateStatus { FORCE_UPDATE, UP_TO_DATE }
