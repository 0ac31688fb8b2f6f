/*
 * Ktor client plugin that puts the token from a shared AuthHolder in the Authorization header of
 * outgoing requests. prepare takes the holder from Config, and install adds a Render-phase
 * interceptor that reads idToken each time a request is sent, so later token changes apply without
 * reinstalling.
 */
package com.ralrovio.checkin.client

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.util.AttributeKey

internal class AuthFeature(private val authHolder: AuthHolder) {

    class Config {
        var authHolder: AuthHolder? = null
    }

    companion object Feature : HttpClientPlugin<Config, AuthFeature> {
        override val key: AttributeKey<AuthFeature> = AttributeKey("AuthFeature")

        override fun prepare(block: Config.() -> Unit): AuthFeature {
            // Throws if the install block leaves authHolder unset.
            val authHolder = Config().apply(block).authHolder!!
            return AuthFeature(authHolder)
        }

        override fun install(plugin: AuthFeature, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.Phases.Render) {
                plugin.authHolder.idToken?.let {
                    context.header(HttpHeaders.Authorization, it)
                }
            }
        }
    }
}
