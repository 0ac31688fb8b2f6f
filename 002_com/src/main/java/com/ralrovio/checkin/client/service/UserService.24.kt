package com.ralrovio.checkin.client.service

class UserService {
    companion object {
        // Throws the given throwable unchecked; the return type only lets callers write "throw rethrow(e)".
        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable?): RuntimeException {
            // T is erased to Throwable, so this cast never fails.
            throw thrown as T
        }
    }
}
