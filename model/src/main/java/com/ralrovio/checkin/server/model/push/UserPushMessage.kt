/*
 * Serializable sealed PushMessage family whose one case carries a full User value.
 */
package com.ralrovio.checkin.server.model.push

import com.adcentral.client.model.core.User
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UserPushMessage : PushMessage {
    @Serializable
    @SerialName("UpdateV1")
    data class Update(
        val user: User,
    ) : UserPushMessage()
}
