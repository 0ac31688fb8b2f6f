/*
 * Reads the HTTP status code, or yields null for Network exceptions.
 */
@file:JvmName("ServiceExceptionKt")

package com.ralrovio.checkin.model

fun ServiceException.statusCode() = (this as? ServiceException.Http)?.statusCode
