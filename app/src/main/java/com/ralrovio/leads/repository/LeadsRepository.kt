package com.ralrovio.leads.repository

import com.adcentral.apiclient.checkin.LeadsClient
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.leads.LeadStatuses
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.leads.NearestStore
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.datetime.Instant

/**
 * Repository of the leads feature. Lead reads and notifications go through
 * [CheckInServiceClient.leadService]; [pgLeadClient] is the Graphile lead client.
 * Lists and the lead turn a ServiceException into an Error result; the other calls into a fallback
 * value (false, an empty list). Any other exception still propagates.
 */
class LeadsRepository(
    internal val serviceClient: CheckInServiceClient,
    internal val pgLeadClient: LeadsClient,
) : BaseRepository() {

    companion object {
        /** Leads asked for per page. */
        const val PAGE_SIZE = 20
        private val logger = Logger(LeadsRepository::class.simpleName!!)
    }

    /** The leads [storeId] sent on to repair stores. */
    suspend fun getLeads(
        storeId: Int, search: String, statuses: List<LeadStatuses>, from: Instant, to: Instant, offset: Int,
    ): LeadsResult = leadsResult {
        serviceClient.leadService.getLeads(storeId, search, statuses, to, from, PAGE_SIZE, offset)
    }

    /** The leads the repair store [repairStoreId] received. */
    suspend fun getLeadsRepairStore(
        repairStoreId: Int, search: String, statuses: List<LeadStatuses>, from: Instant, to: Instant, offset: Int,
    ): LeadsResult = leadsResult {
        serviceClient.leadService.getLeadsRepairStore(repairStoreId, search, statuses, to, from, PAGE_SIZE, offset)
    }

    /** The organization's leads; an empty [leadStores] means every store of it. */
    suspend fun getLeadsManager(
        organizationId: Int, search: String, leadStores: List<Int>, statuses: List<LeadStatuses>,
        from: Instant, to: Instant, offset: Int,
    ): LeadsResult = leadsResult {
        serviceClient.leadService.getLeadsManager(organizationId, search, leadStores, statuses, to, from, PAGE_SIZE, offset)
    }

    suspend fun getLead(id: Int): LeadResult = withRepositoryContext {
        try {
            LeadResult.Success(serviceClient.leadService.getLead(id))
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            LeadResult.Error(errorData(e))
        }
    }

    /** Sends the customer the lead's details; true when the server took it. */
    suspend fun notifyLeadCustomer(leadId: Int): Boolean = withRepositoryContext {
        try {
            serviceClient.leadService.notifyLeadCustomer(leadId)
            true
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            false
        }
    }

    /** Tells the store [storeId] about the lead; true when the server took it. */
    suspend fun notifyLeadStore(leadId: Int, storeId: Int): Boolean = withRepositoryContext {
        try {
            serviceClient.leadService.notifyLeadStore(leadId, storeId)
            true
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            false
        }
    }

    /** The organization's stores whose name matches [search] (first 100). */
    suspend fun getLeadStores(organizationId: Int, search: String): List<Store> = withRepositoryContext {
        try {
            serviceClient.leadService.getLeadStores(organizationId, search, 100, 0)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            emptyList()
        }
    }

    /** The active stores of [country], nearest to [zipCode] first. */
    suspend fun findNearStores(zipCode: String, country: String): List<NearestStore> = withRepositoryContext {
        try {
            serviceClient.leadService.findNearStore(zipCode, country)
        } catch (e: ServiceException) {
            logger.w("Unexpected error message", e)
            emptyList()
        }
    }

    private suspend fun leadsResult(get: suspend () -> List<Lead>): LeadsResult =
        withRepositoryContext {
            try {
                LeadsResult.Success(get())
            } catch (e: ServiceException) {
                logger.w("Unexpected error message", e)
                LeadsResult.Error(errorData(e))
            }
        }

    private fun errorData(e: ServiceException) =
        ResponseErrorData(e.exceptionStatusCode(), MR.strings.notifications_unexpected_error_occurred.localized())
}
