package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.logger.Logger

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    companion object {
        /**
         * The !! holds because a named class always has a simpleName.
         */
        private val logger = Logger(UserService::class.simpleName!!)
    }
}
