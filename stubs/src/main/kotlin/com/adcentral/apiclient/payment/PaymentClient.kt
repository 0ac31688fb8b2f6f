// Stand-in for the outside library's API client (com.adcentral.apiclient.payment: terminal readers).
package com.adcentral.apiclient.payment

import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.base.GraphileClient

class PaymentClient(graphileApiClient: GraphileApiClient) : GraphileClient(graphileApiClient) {
    suspend fun updateDefaultReader(organizationId: Int, storeId: Int, readerId: Int, isDefault: Boolean): Unit =
        call("updateDefaultReader") { "organizationId"(organizationId); "storeId"(storeId); "readerId"(readerId); "isDefault"(isDefault) }
}
