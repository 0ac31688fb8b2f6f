/*
 * Defines default templates for six notification kinds, each with id 0, statusId 0 and enabled =
 * false, and a factory that builds the settings component. Because the id is 0, saving a template
 * through saveStatusNotificationBlock takes the create path rather than the update path. The texts
 * come from localized() calls that run once, when these top-level vals are first initialized, so
 * they keep the strings returned at that moment.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import com.ralrovio.checkin.server.model.organization.ScheduleType
import com.ralrovio.checkin.server.model.organization.StatusNotificationType

/**
 * The customer SMS immediate template leaves subject and preview empty, and its scheduleTime is 0
 * with HOURS.
 */
val initialSmsImmediateNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = "",
            preview = "",
            text = MR.strings.initial_sms_immediate_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.CUSTOMER_SMS_IMMEDIATE,
            scheduleTime = 0,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = false,
        )

/**
 * This recurrent SMS template uses scheduleTime 6 with ScheduleType.HOURS. Only the two recurrent
 * templates have a non-zero schedule.
 */
val initialSmsRecurrentNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = "",
            preview = "",
            text = MR.strings.initial_sms_recurrent_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.CUSTOMER_SMS_RECURRENT,
            scheduleTime = 6,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = false,
        )

/**
 * Unlike the SMS templates, the email template fills subject and preview as well as text.
 */
val initialEmailImmediateNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = MR.strings.initial_email_immediate_subject.localized(),
            preview = MR.strings.initial_email_immediate_preview.localized(),
            text = MR.strings.initial_email_immediate_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.CUSTOMER_EMAIL_IMMEDIATE,
            scheduleTime = 0,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = false,
        )

/**
 * This template uses the same 6-hour recurrence as the SMS recurrent one, but adds a localized
 * subject and preview.
 */
val initialEmailRecurrentNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = MR.strings.initial_email_recurrent_subject.localized(),
            preview = MR.strings.initial_email_recurrent_preview.localized(),
            text = MR.strings.initial_email_recurrent_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.CUSTOMER_EMAIL_RECURRENT,
            scheduleTime = 6,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = false,
        )

/**
 * This template and the user email one are the only two with addCheckInUrl = true, and their
 * notification types are MANAGER_*.
 */
val initialUserSmsImmediateNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = "",
            preview = "",
            text = MR.strings.initial_user_sms_immediate_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.MANAGER_SMS_IMMEDIATE,
            scheduleTime = 0,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = true,
        )

/**
 * The subject is localized here, but preview stays empty, unlike the customer email templates.
 */
val initialUserEmailImmediateNotification =
        CheckInStatusNotification(
            id = 0,
            statusId = 0,
            subject = MR.strings.initial_user_email_immediate_subject.localized(),
            preview = "",
            text = MR.strings.initial_user_email_immediate_notification.localized(),
            enabled = false,
            notificationType = StatusNotificationType.MANAGER_EMAIL_IMMEDIATE,
            scheduleTime = 0,
            scheduleType = ScheduleType.HOURS,
            addCheckInUrl = true,
        )

/**
 * The factory returns the interface type, so callers never see StatusSettingsComponentImpl, and
 * checkInId defaults to null. The arguments are passed by position, so their order must match the
 * Impl constructor's parameters.
 */
fun StatusSettingsComponent(
    user: User,
    store: Store,
    organization: Organization,
    statusId: Int,
    checkInId: String? = null,
    context: ComponentContext,
    dependencies: StatusSettingsComponent.Dependencies,
): StatusSettingsComponent =
    StatusSettingsComponentImpl(
        user,
        store,
        organization,
        statusId,
        checkInId,
        context,
        dependencies,
    )
