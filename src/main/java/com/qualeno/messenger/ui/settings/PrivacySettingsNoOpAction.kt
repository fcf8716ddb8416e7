package com.qualeno.messenger.ui.settings

/**
 * No-op callback used by the privacy settings screen.
 */
internal object PrivacySettingsNoOpAction : () -> Unit {
  /**
   * Does nothing, so calling it any number of times has no effect.
   */
  override fun invoke() {}
}
