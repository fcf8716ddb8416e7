package com.qualeno.messenger.ui.services

/** Which browse scope the user is looking at. */
internal enum class BrowseMode { SUPERS, MAINS, SUBS, ALL }
