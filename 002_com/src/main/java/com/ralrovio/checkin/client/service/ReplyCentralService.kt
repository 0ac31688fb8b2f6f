package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Builds URLs on top of the server config's base check-in URL, so they follow its host.
 */
class ReplyCentralService (private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Builds the Google sign-in URL for the given challenge code.
    fun getSocialMediaAuthUrl(challengeCode: String) = "${serverConfig.getBaseCheckInUrl()}/social-media/auth/google?challengeCode=$challengeCode"

}
