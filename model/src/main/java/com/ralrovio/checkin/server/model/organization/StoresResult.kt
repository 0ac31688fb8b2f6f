/*
 * Sealed result that is either Success with a store list or Error with optional ResponseErrorData,
 * so a when over it can cover both cases exhaustively.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class StoresResult {

    data class Success(val stores: List<Store>): StoresResult()

    data class Error(val data: ResponseErrorData? = null): StoresResult()
}
