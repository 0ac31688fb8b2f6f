/*
 * Checks lead listing, paging, detail, notifications and the nearest-store search against
 * StandInBackend. Each test instance signs in a store and adds a second store whose zip code comes
 * from nanoTime. Leads are created by posting the web form's JSON without sign-in, and the numeric
 * "id" is read back from the answer. List models start loading as soon as they are made and are
 * polled until loading ends and the lead ids match in order.
 */
package com.ralrovio.checkin.reviews

import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.leads.LeadDetailScreenModel
import com.ralrovio.leads.LeadsListScreenModel
import com.ralrovio.leads.LeadsView
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The leads jobs (lists, detail, notifications, nearest stores), driven through the leads screen models. */
class LeadsTest {
    private val signedIn = StandInBackend.signedInStore()
    private val repairStore = signedIn.store
    /**
     * The last eight digits of nanoTime give the second store's zip code; the same zip is searched
     * later, so that store lies at distance 0.0.
     */
    private val zip = System.nanoTime().toString().takeLast(8)
    private val boostStore = signedIn.addStore("Boost Mobile", zip)
    private val repository = signedIn.deps.leadsRepository

    /** A lead as the customer's web form sends it; answers its id. */
    private fun lead(name: String, repair: Store = repairStore, from: Store? = null): Int = Regex("\"id\":(\\d+)").find(
        post("/leads/create", """{"repairStoreId":${repair.id},"storeId":${from?.id},"customerName":"$name","phoneCode":"1",
            "phoneNumber":"5550111","deviceBrand":"Apple","deviceModel":"iPhone 13","deviceIssues":"cracked screen"}""")
    )!!.groupValues[1].toInt()

    /**
     * onStart is called at creation, so callers only have to wait, with leadIds.
     */
    private fun list(view: LeadsView, store: Store) = LeadsListScreenModel(view, store, repository).also { it.onStart() }

    /**
     * Order matters: the wait lasts until the ids equal expected element by element, not just as a
     * set.
     */
    private fun LeadsListScreenModel.leadIds(expected: List<Int>) =
        awaitValue({ state.value }) { !it.loading && it.leads.map { l -> l.id } == expected }

    /**
     * A referred lead (sent by the second store, repaired by the first) shows in the repair-store
     * view of the first store and the boost view of the second. The manager view shows both leads,
     * newest first, and narrows by search and by lead store.
     */
    @Test
    fun listsLeadsByStoreRepairStoreAndOrganization() {
        val referred = lead("Ann Buyer", from = boostStore)
        val walkIn = lead("Bob Walker", repair = boostStore)
        list(LeadsView.REPAIR_STORE, repairStore).leadIds(listOf(referred))
        list(LeadsView.BOOST_STORE, boostStore).leadIds(listOf(referred))

        val manager = list(LeadsView.MANAGER, repairStore)
        // The walk-in lead is newer than the referred one, so it comes first.
        manager.leadIds(listOf(walkIn, referred))
        awaitValue({ manager.state.value.leadStores.map { it.id }.toSet() }) { it == setOf(repairStore.id, boostStore.id) }
        manager.onSearch("bob")
        manager.leadIds(listOf(walkIn))
        manager.onSearch("")
        manager.onLeadStores(listOf(repairStore.id)) // a referred lead counts for the store that sent it
        manager.leadIds(emptyList())
    }

    @Test
    fun pagesThroughLeads() {
        // 21 leads, reversed to newest first; the first page shows 20, leaving 1 for onFetchMore.
        val ids = (1..21).map { lead("Customer $it") }.reversed()
        val model = list(LeadsView.REPAIR_STORE, repairStore)
        model.leadIds(ids.take(20))
        assertEquals(true, model.state.value.allowFetchMore)
        model.onFetchMore()
        model.leadIds(ids)
        assertEquals(false, model.state.value.allowFetchMore)
    }

    @Test
    fun showsALeadNotifiesCustomerAndStoreAndFindsNearestStores() {
        val id = lead("Ann Buyer", from = boostStore)
        val model = LeadDetailScreenModel(id, LeadsView.MANAGER, repairStore, repository)
        val events = events(model.eventsFlow)
        model.onLoad()
        val lead = awaitValue({ model.state.value }) { !it.loading }.lead!!
        assertEquals("Ann Buyer" to repairStore.id, lead.customer?.name to lead.repairStore?.id)

        model.onNotifyCustomer()
        // The customer notice yields exactly one event before the store notice is sent, so the two
        // events are told apart by order.
        awaitValue({ events.size }) { it == 1 }
        model.onNotifyStore(boostStore)
        awaitValue({ events.map { (it as LeadDetailScreenModel.Events.Notification).type } }) { it == listOf(NotificationType.SUCCESS, NotificationType.SUCCESS) }
        // The customer is told by SMS, and the sending store by a mail with the lead id in its
        // subject.
        assertEquals(true, StandInBackend.control("sms-codes").contains("lead: Fix It got your request for Apple iPhone 13"))
        assertEquals(true, StandInBackend.control("mails").contains("\"to\":\"${boostStore.email}\",\"subject\":\"New lead #$id\""))

        model.onZipCode(zip)
        model.onCountry("US")
        model.onFindNearestStores()
        val nearest = awaitValue({ model.state.value.nearestStores }) { it != null }!!
        // The searched zip is the second store's own, so that store comes first at distance 0.0.
        assertEquals(boostStore.id to 0.0, nearest.first().store.id to nearest.first().distance)
    }

    @Test
    fun aMissingLeadIsReportedNotShown() {
        // Int.MAX_VALUE is used as an id no lead has; both the load and the notify attempt report
        // ERROR, and no lead is set.
        val model = LeadDetailScreenModel(Int.MAX_VALUE, LeadsView.REPAIR_STORE, repairStore, repository)
        val events = events(model.eventsFlow)
        model.onLoad()
        model.onNotifyCustomer()
        awaitValue({ events.map { (it as LeadDetailScreenModel.Events.Notification).type } }) { it == listOf(NotificationType.ERROR, NotificationType.ERROR) }
        assertNull(model.state.value.lead)
    }
}
