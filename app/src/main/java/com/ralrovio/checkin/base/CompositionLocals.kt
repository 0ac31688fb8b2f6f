/*
 * Declares the Compose composition locals through which app-wide callbacks, session data, settings
 * flags and repositories reach composables without being passed as parameters. Callback and data
 * locals default to null, so a reader outside any provider gets null rather than a crash.
 * Repository and server config locals throw "Not Provided" when read without a provider.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.ServerConfig

/**
 * Callback locals default to null, so callers must invoke them null-safely, for example with
 * ?.invoke().
 */
val LocalPop = compositionLocalOf<(() -> Unit)?> { null }
val LocalLogOut = compositionLocalOf<(() -> Unit)?> { null }
val LocalSetLanguage = compositionLocalOf<((String) -> Unit)?> { null }
val LocalGetUserInfo = compositionLocalOf<(() -> Unit)?> { null }
val LocalStore = compositionLocalOf<Store?> { null }
val LocalUser = compositionLocalOf<User?> { null }
val LocalTotalStores = compositionLocalOf<Int?> { null }
val LocalOrganization = compositionLocalOf<Organization?> { null }
/**
 * staticCompositionLocalOf does not track readers: changing the provided value recomposes the
 * whole provided subtree, which suits values provided once.
 */
val LocalAuthRepository = staticCompositionLocalOf<AuthRepository> { error("Not Provided") }
val LocalUserRepository = staticCompositionLocalOf<UserRepository> { error("Not Provided") }
val LocalOrganizationRepository = staticCompositionLocalOf<OrganizationRepository> { error("Not Provided") }
val LocalUtilRepository = staticCompositionLocalOf<UtilRepository> { error("Not Provided") }
val LocalServerConfig = staticCompositionLocalOf<ServerConfig> { error("Not Provided") }
val LocalChangeStore = compositionLocalOf<(() -> Unit)?> { null }
val LocalUpdateStore = compositionLocalOf<((Store) -> Unit)?> { null }
val LocalAppVersion = compositionLocalOf<String?> { null }
/**
 * These flags have non-null defaults, false and true, which apply wherever no provider overrides
 * them.
 */
val LocalEnableTerminalSettings = compositionLocalOf { false }
val LocalShowStatusAutomation = compositionLocalOf { true }
val LocalReportBug = compositionLocalOf<((String) -> Unit)?> { null }
