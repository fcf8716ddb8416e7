package com.qualeno.messenger.ui.home

/**
 * Private to this file, so no other file can refer to it.
 */
private enum class KhataPeriod { Today, Week, Month, All }
