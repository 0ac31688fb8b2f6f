package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.model.user.UserEntity

/**
 * Public factory that hides the internal implementation and passes the arguments through
 * unchanged.
 */
fun ResetPasswordComponent(
    user: UserEntity,
    verificationCode:String,
    phoneNumber:String,
    context: ComponentContext,
    dependencies: ResetPasswordComponent.Dependencies,
): ResetPasswordComponent =
    ResetPasswordComponentImpl(user,verificationCode,phoneNumber,context, dependencies)
