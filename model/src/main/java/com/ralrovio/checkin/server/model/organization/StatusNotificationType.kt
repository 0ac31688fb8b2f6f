/*
 * Enumerates six notification kinds, each carrying a fixed string equal to its constant name.
 */
package com.ralrovio.checkin.server.model.organization

/**
 * Renaming a constant leaves its dbValue unchanged.
 */
enum class StatusNotificationType(val dbValue: String) {
    CUSTOMER_SMS_IMMEDIATE("CUSTOMER_SMS_IMMEDIATE"),
    CUSTOMER_SMS_RECURRENT("CUSTOMER_SMS_RECURRENT"),
    CUSTOMER_EMAIL_IMMEDIATE("CUSTOMER_EMAIL_IMMEDIATE"),
    CUSTOMER_EMAIL_RECURRENT("CUSTOMER_EMAIL_RECURRENT"),
    MANAGER_SMS_IMMEDIATE("MANAGER_SMS_IMMEDIATE"),
    MANAGER_EMAIL_IMMEDIATE("MANAGER_EMAIL_IMMEDIATE")
}
