package com.ralrovio.checkin.base.uiControls

import com.ralrovio.checkin.model.NotificationType

/**
 * Calling performAction or dismiss completes the notification. In NotificationHostState only the
 * first such call has effect.
 */
interface NotificationData {
    /** 
     * The title of the notification
     */
    val title: String
    
    /** 
     * The message of the notification
     */
    val message: String
    
    /** 
     * The type of the notification
     */
    val type: NotificationType
    
    /** 
     * The label for the action button, if applicable
     */
    val actionLabel: String?
    
    /** 
     * Perform the action associated with the notification
     */
    fun performAction()
    
    /** 
     * Dismiss the notification
     */
    fun dismiss()
}
