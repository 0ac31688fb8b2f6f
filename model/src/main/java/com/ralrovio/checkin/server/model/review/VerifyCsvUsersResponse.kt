/*
 * Serializable response holding user counts, the current month's user limit, and the CSV user
 * rows.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
class VerifyCsvUsersResponse(val exceededUsers: Int, val invalidUsers: Int, val importingUsers: Int, val usersRegisteredThisMonth: Int, val usersAfterUpload: Int, val currentMonthUserLimit: Int, val users: List<CsvUser.NewCsvUser>)
