/*
 * Keeps the user's terms acceptance in private SharedPreferences. accept() stores the current time
 * and AGREEMENT_VERSION, and hasAgreed reads both back.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

class TermsAgreementStore(context: Context) {
  private val prefs: SharedPreferences =
    context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  /** Re-prompt when a required agreement version increases or timestamp is missing. */
  val hasAgreed: Boolean
    get() =
      prefs.getInt(KEY_VERSION, 0) >= AGREEMENT_VERSION &&
        prefs.getLong(KEY_ACCEPTED_AT_MS, 0L) > 0L

  /**
   * apply() writes to disk in the background, but later reads through prefs already see the new
   * values.
   */
  fun accept() {
    prefs.edit()
      .putLong(KEY_ACCEPTED_AT_MS, System.currentTimeMillis())
      .putInt(KEY_VERSION, AGREEMENT_VERSION)
      .apply()
  }

  val acceptedAtMs: Long
    get() = prefs.getLong(KEY_ACCEPTED_AT_MS, 0L)

  companion object {
    private const val PREFS = "gl_terms_agreement"
    private const val KEY_ACCEPTED_AT_MS = "accepted_at_ms"
    private const val KEY_VERSION = "agreement_version"
    // Raising this resets hasAgreed to false for earlier acceptances, e.g. a stored 1 is below 2.
    const val AGREEMENT_VERSION = 2
  }
}
