package com.ralrovio.leads.repository

import com.adcentral.apiclient.checkin.LeadsClient
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository

/**
 * Repository of the leads feature. Lead reads and notifications go through
 * [CheckInServiceClient.leadService]; [pgLeadClient] is the Graphile lead client.
 * No caller uses a member yet, so it only holds the two clients.
 */
class LeadsRepository(
    internal val serviceClient: CheckInServiceClient,
    internal val pgLeadClient: LeadsClient,
) : BaseRepository()
