package com.ralrovio.checkin.model.login

/**
 * Origine du code de vérification.
 *
 * - [AUTH] : code issu du flow d'authentification.
 * - [VERIFICATION] : code de vérification du compte.
 */
enum class VerificationCodeSource { AUTH, VERIFICATION }
