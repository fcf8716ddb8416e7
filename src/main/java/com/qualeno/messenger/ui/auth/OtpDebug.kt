package com.qualeno.messenger.ui.auth

/** Returns the trimmed debug OTP only when explicitly allowed and at least 4 characters long. */
fun releaseSafeDebugOtp(debugCode: String?, allowInRelease: Boolean = false): String? {
    if (!allowInRelease) return null
    // A null code or one under four characters after trimming yields null.
    return debugCode?.trim()?.takeIf { it.length >= 4 }
}
