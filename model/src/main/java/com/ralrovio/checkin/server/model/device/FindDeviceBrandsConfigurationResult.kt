/*
 * Models the outcome of finding device brand configurations as either a success holding them or an
 * error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceBrandsConfigurationResult {

    data class Success(val configurations: List<DeviceBrandConfiguration>) :
        FindDeviceBrandsConfigurationResult()

    /**
     * Error data defaults to null, so an error may carry no details.
     */
    data class Error(val data: ResponseErrorData? = null) :
        FindDeviceBrandsConfigurationResult()

}
