// Stand-in for the outside library's API client (com.adcentral.apiclient.social.media: a store's social media page).
package com.adcentral.apiclient.social.media

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage

class SocialMediaClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun getSocialMediaConfigStoreBy(storeId: Int): SocialMediaConfigStore? = call("getSocialMediaConfigStoreBy") { "storeId"(storeId) }
    suspend fun updateSocialMediaConfigStore(configStore: SocialMediaConfigStore): Unit =
        call("updateSocialMediaConfigStore") { "configStore"(configStore) }
    suspend fun getSocialMediaPage(pageId: String): SocialMediaPage? = call("getSocialMediaPage") { "pageId"(pageId) }
    suspend fun createOrUpdateSocialMediaAuthCode(entity: SocialMediaAuthChallengeCode): Unit =
        call("createOrUpdateSocialMediaAuthCode") { "entity"(entity) }
}
