/*
 * Two credit transaction directions, with helpers that return their constant names as strings.
 */
package com.ralrovio.checkin.server.model.diagnostic

enum class CreditsTransactionType {
  ADD,
  REMOVE;

  companion object {
    fun getValueString(value: CreditsTransactionType): String {
      return value.name
    }

    fun getValues(): List<String> {
      // Names follow declaration order, giving ADD then REMOVE.
      return CreditsTransactionType.entries.map { it.name }
    }
  }
}
