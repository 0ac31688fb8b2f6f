// Stand-in for the outside library's API client (com.adcentral.server.url: where the clients send their calls).
package com.adcentral.server.url

/** The base address every API client call is posted under. */
data class AdCentralEnvironmentUrls(val basePostgresUrl: String)
