// Stand-in for the outside library com.adcentral.client.model.socialMedia (a store's social media page link).
package com.adcentral.client.model.socialMedia

import kotlinx.serialization.Serializable

@Serializable
enum class SocialMediaPageStatus { CONNECTED, DISCONNECTED }

@Serializable
enum class SocialMediaCheckInStatus { MISSING_ACCOUNT, MISSING_PAGE, MISSING_SETUP, READY_TO_REVIEWS }

/** A page of the social media account that a store can link. */
@Serializable
data class SocialMediaPage(val id: String = "", val accountId: String = "", val name: String = "", val url: String? = null)

/** A store's link to its social media account and page. */
@Serializable
data class SocialMediaConfigStore(
    val storeId: Int = 0,
    val accountId: String? = null,
    val pageId: String? = null,
    val status: SocialMediaPageStatus = SocialMediaPageStatus.DISCONNECTED,
)

/** The PKCE challenge code saved before the account authorization is asked for. */
@Serializable
data class SocialMediaAuthChallengeCode(val storeId: Int = 0, val challengeCode: String = "")
