package com.qualeno.messenger.ui.home

/**
 * Period filter of the khata screen.
 */
internal enum class KhataPeriod { Today, Week, Month, All }
