// Stand-in for the outside library package com.adcentral.client.model.review (request/response bodies the program sends).
package com.adcentral.client.model.review

import kotlinx.serialization.Serializable

@Serializable
data class GetAnyReviewStoreInfoRequest(val storeId: Int)

@Serializable
data class GetOrCreateReviewOrganizationsConfigRequest(val config: ReviewOrganizationConfig)

@Serializable
data class GetOrCreateReviewOrganizationsConfigResponse(val organizationConfig: ReviewOrganizationConfig)

@Serializable
data class GetReviewsStoreManagerRequest(val params: ReviewFiltersManager)

@Serializable
data class GetStoresSocialMediaPageRequest(val filters: StoreSocialMediaPageReviewFilters)

@Serializable
data class GetStoresStoreReviewsRequest(val filters: StoreStoreReviewFilters)

@Serializable
data class UpdateReviewConfigStoreRequest(val config: ReviewStoreConfig)

@Serializable
data class VerifyCprStoreReviewRequest(val storeId: Int)
