// Stand-in for the program's backend: the data it keeps (in memory) and the rules every route shares.
package com.adcentral.server

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Country
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.SystemSetting
import com.adcentral.client.model.core.SystemSettingsTypes
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.StoreCashDrawer
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.push.StorePushMessage
import com.ralrovio.checkin.server.model.push.UserPushMessage
import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable
import java.security.SecureRandom
import java.time.ZoneId
import java.util.Locale
import java.util.UUID

/** Who a signed-in call is: the user, the store the token is scoped to (if any), and when the token lapses. */
class Session(val userId: String, val storeId: Int?, val expiresAt: Long)

/** What a custom or refresh token signs in as. */
data class Grant(val userId: String, val storeId: Int?)

class Tokens(val idToken: String, val refreshToken: String, val expiresIn: Long, val user: User)

/** An SMS the backend "sent": kept, not sent; read by tests and tries through the control route. */
@Serializable
data class SmsRecord(
    val countryCode: String,
    val phoneNumber: String,
    val code: String,
    val purpose: String,
    val sentAt: Long,
    var expiresAt: Long,
    var used: Boolean = false,
)

/** A mail the backend "sent" (verification links, welcome, invites, feedback to support). */
@Serializable
data class MailRecord(val to: String, val subject: String, val text: String, val link: String? = null, val sentAt: Long)

/** A store with what it holds besides the wire record; [stripeReady] and the store's `active` flag are billing gates. */
class StoreState(var store: Store, var features: List<CheckinFeatureTypes>) {
    var stripeReady = false
    var hours: List<StoreHour> = emptyList()
    val holidays = mutableListOf<StoreHolidayHour>()
    /** Every store starts with one cash drawer (the till that till counts and cash payments use). */
    val cashDrawers = mutableListOf(StoreCashDrawer(store.id, store.id, "Cash register 1"))

    // The store's answer names that till.
    init { store = store.copy(cashDrawerId = cashDrawers.first().id) }
}

/** A user's access to a store, with the desktop features allowed there. */
class Permission(val userId: String, val storeId: Int, val features: MutableSet<CheckinFeatureTypes>)

@Serializable
data class Invite(val id: String, val email: String, val storeId: Int, var permissions: List<CheckinFeatureTypes>)

class Backend(private val tokenSeconds: Long = 3600) {
    val users = LinkedHashMap<String, User>()
    val passwords = HashMap<String, String>()
    val organizations = LinkedHashMap<Int, Organization>()
    val credits = HashMap<Int, Int>()
    val logos = HashMap<Int, ByteArray>()
    val stores = LinkedHashMap<Int, StoreState>()
    val permissions = mutableListOf<Permission>()
    val invites = mutableListOf<Invite>()
    val smsSent = mutableListOf<SmsRecord>()
    val mails = mutableListOf<MailRecord>()
    val emailLinks = HashMap<String, String>()
    val systemSettings = LinkedHashMap<SystemSettingsTypes, SystemSetting>()
    val push = PushHub(this)
    val moduleData = ModuleData()
    val diagnosticsData = DiagnosticsData()
    val ticketData = TicketData { stores[it]?.store?.taxes }
    private val idTokens = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, Grant>()
    private val customTokens = HashMap<String, Pair<Grant, Long>>()
    private val random = SecureRandom()
    private var lastId = 0

    /** The vendor's own organization, owner of the default templates; nobody signs in to it. */
    val vendorOrganizationId: Int = newOrganization("Vendor", "US").id

    init {
        SystemSettingsTypes.entries.forEach { systemSettings[it] = SystemSetting(type = it) }
    }

    inline fun <R> locked(block: Backend.() -> R): R = synchronized(this) { block() }

    fun nextId(): Int = ++lastId
    fun newToken(prefix: String): String = prefix + UUID.randomUUID().toString().replace("-", "")
    fun now(): Long = System.currentTimeMillis()

    // ---- identity ----

    fun signIn(grant: Grant): Tokens = locked {
        val refreshToken = newToken("rt-").also { refreshTokens[it] = grant }
        issue(grant, refreshToken)
    }

    fun refresh(refreshToken: String): Tokens? = locked {
        refreshTokens[refreshToken]?.takeIf { it.userId in users }?.let { issue(it, refreshToken) }
    }

    private fun issue(grant: Grant, refreshToken: String): Tokens {
        val idToken = newToken("id-")
        idTokens[idToken] = Session(grant.userId, grant.storeId, now() + tokenSeconds * 1000)
        return Tokens(idToken, refreshToken, tokenSeconds, user(grant.userId))
    }

    /** A custom token names its user and store; it can be redeemed for an hour. */
    fun mintCustomToken(grant: Grant): String = locked {
        newToken("ct-").also { customTokens[it] = grant to now() + 3_600_000 }
    }

    fun redeemCustomToken(token: String): Grant? = locked {
        customTokens[token]?.takeIf { (grant, expiresAt) -> expiresAt > now() && grant.userId in users }?.first
    }

    fun session(idToken: String?): Session? = locked {
        idToken?.let { idTokens[it] }?.takeIf { it.expiresAt > now() && it.userId in users }
    }

    // ---- look-ups ----

    fun user(id: String): User = users[id] ?: notFound("user")
    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun userByPhone(countryCode: String, phoneNumber: String, verifiedOnly: Boolean = true): User? = users.values.firstOrNull {
        (!verifiedOnly || it.isPhoneVerified) && digits(it.phoneCode) == digits(countryCode) && digits(it.phoneNumber) == digits(phoneNumber)
    }

    fun storeState(id: Int): StoreState = stores[id] ?: notFound("store $id")
    fun permission(userId: String, storeId: Int): Permission? = permissions.firstOrNull { it.userId == userId && it.storeId == storeId }

    /** The store [storeId] when [userId] may use it, else refused. */
    fun storeOf(userId: String, storeId: Int): StoreState =
        storeState(storeId).also { if (permission(userId, storeId) == null) forbidden("store $storeId") }

    /** Stores [userId] is assigned to; [activeOnly] keeps the paid-up ones, which are the ones a user may work in. */
    fun storesOf(userId: String, activeOnly: Boolean): List<Store> =
        permissions.filter { it.userId == userId }.mapNotNull { stores[it.storeId]?.store }.filter { !activeOnly || it.active }

    fun organizationOf(userId: String): Organization? = users[userId]?.organizationId?.let { organizations[it] }

    fun newOrganization(name: String, countryCode: String): Organization {
        val organization = Organization(
            id = nextId(), name = name, countryCode = countryCode, created = Clock.System.now(),
            uuid = UUID.randomUUID().toString(),
        )
        organizations[organization.id] = organization
        credits[organization.id] = 0
        return organization
    }

    // ---- users ----

    /** Saves what a user may edit; a changed phone number needs verifying again. */
    fun updateUser(id: String, edited: User): User {
        val old = user(id)
        val phoneChanged = digits(old.phoneCode) != digits(edited.phoneCode) || digits(old.phoneNumber) != digits(edited.phoneNumber)
        val user = old.copy(
            firstName = edited.firstName, lastName = edited.lastName, language = edited.language,
            phoneCode = edited.phoneCode, phoneNumber = edited.phoneNumber,
            isPhoneVerified = old.isPhoneVerified && !phoneChanged,
        )
        return saveUser(user)
    }

    fun saveUser(user: User): User {
        users[user.id] = user
        push.publish(user.id, UserPushMessage.Update(user))
        return user
    }

    fun saveStore(store: Store): Store {
        storeState(store.id).store = store
        push.publish(store.id, StorePushMessage.Update(store.id))
        return store
    }

    // ---- SMS codes and mails ----

    /** "Sends" a six-digit code; answers how long it stays valid, in ms. */
    fun sendSms(countryCode: String, phoneNumber: String, purpose: String): Long {
        val code = (100_000 + random.nextInt(900_000)).toString()
        smsSent += SmsRecord(digits(countryCode), digits(phoneNumber), code, purpose, now(), now() + CODE_MILLIS)
        return CODE_MILLIS
    }

    /** True when [code] is an unused, unexpired code sent for [purpose] to the number ([countryCode] null: any). */
    fun checkSms(countryCode: String?, phoneNumber: String, code: String, purpose: String, consume: Boolean): Boolean {
        val sms = smsSent.lastOrNull {
            !it.used && it.purpose == purpose && it.code == code.trim() && it.expiresAt > now() &&
                it.phoneNumber == digits(phoneNumber) && (countryCode == null || it.countryCode == digits(countryCode))
        } ?: return false
        if (consume) sms.used = true
        return true
    }

    fun mail(to: String, subject: String, text: String, link: String? = null) {
        mails += MailRecord(to, subject, text, link, now())
    }

    companion object {
        const val CODE_MILLIS = 10 * 60_000L

        /** The desktop features a store has and its creator may use until told otherwise (no lead or buy-back add-ons). */
        val defaultFeatures: List<CheckinFeatureTypes>
            get() = CheckinFeatureTypes.entries - setOf(
                CheckinFeatureTypes.LEADS_BOOST_STORE, CheckinFeatureTypes.LEADS_REPAIR_STORE,
                CheckinFeatureTypes.LEADS_MANAGER, CheckinFeatureTypes.BUYBACK_MANAGER,
            )

        fun digits(value: String?): String = value.orEmpty().filter(Char::isDigit)

        /** A country by its English name, with its ISO code from the JDK. */
        fun country(name: String): Country {
            val code = Locale.getISOCountries().firstOrNull {
                Locale("", it).getDisplayCountry(Locale.ENGLISH).equals(name.trim(), ignoreCase = true) || it.equals(name.trim(), true)
            }.orEmpty()
            // The calling code and number length come from the program's own country list.
            val known = com.ralrovio.checkin.server.model.Country.entries.firstOrNull { it.iso2CountryCode == code }
            return Country(name = name, code = code, phoneCode = known?.phoneCountryCode.orEmpty(), phoneNumberDigits = known?.numPhoneDigits ?: 10)
        }

        /** The time zone named after [city] in the JDK's zone list, else the host's. */
        fun zoneOf(city: String): String = ZoneId.getAvailableZoneIds().firstOrNull {
            it.substringAfterLast('/').replace('_', ' ').equals(city.trim(), ignoreCase = true)
        } ?: ZoneId.systemDefault().id
    }
}
