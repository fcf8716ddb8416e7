/*
 * Resolves the QR safety-number screen into one State in two separate steps. resolveShowState
 * covers local display, that is sharing, scanning, the local number, QR encoding and scan errors.
 * resolveVerifyState covers the result of comparing an entered or scanned value. hintFor maps
 * either state to fixed text. Nothing is stored, so the caller combines the two results itself.
 */
package com.qualeno.messenger.crypto

/**
 * Honest copy for QR safety-number scan/compare flows.
 * Snapshot camera/gallery capture is best-effort (not live continuous scan).
 */
object SafetyQrHonesty {
    const val HONESTY_BEST_EFFORT = "best_effort"

    /**
     * Constant false, matching the snapshot-only capture described in the footnote.
     */
    fun liveContinuousHonest(): Boolean = false

    enum class State {
        EmptyLocal,
        QrEncodeFailed,
        BusyScanning,
        BusyVerifying,
        BusySharing,
        Ready,
        EmptyScan,
        EmptyPaste,
        ScanError,
        Match,
        Mismatch,
        InvalidPayload,
    }

    fun emptyLocalHint(): String =
        "Safety number not ready yet — open chat after keys sync, then compare QR or digits."

    fun qrEncodeFailedHint(): String =
        "Couldn’t build safety QR — copy or share the digit code instead."

    fun busyScanningHint(): String = "Reading QR…"

    fun busyVerifyingHint(): String = "Comparing safety numbers…"

    fun busySharingHint(): String = "Opening share sheet…"

    fun emptyScanHint(): String =
        "No QR code found. Try again, pick a clearer image, or enter the 60-digit number."

    fun emptyPasteHint(): String =
        "Enter their 60-digit number or QR payload, then Check."

    fun cameraCancelledHint(): String =
        "Camera capture cancelled — scan again or enter digits."

    fun cameraPermissionHint(): String =
        "Camera permission is required to scan their safety QR."

    fun shareFailedHint(): String =
        "Could not open share sheet — copy the number instead."

    fun galleryLoadFailedHint(): String =
        "Couldn’t load that image — try another photo or enter digits."

    fun matchHint(): String =
        "Numbers match — same encryption keys on both sides (advisory trust)."

    fun mismatchHint(): String =
        "Mismatch — do not continue until you verify in person. Keys may differ or you scanned the wrong contact."

    fun invalidPayloadHint(): String =
        "Could not read a safety number. Use a brightwave-safety QR or the 60-digit code."

    fun snapshotOnlyFootnote(): String =
        "QR verify is snapshot camera / gallery (best-effort) — not live continuous scan. Trust stays advisory."

    fun resolveShowState(
        safetyNumber: String?,
        qrBitmapNull: Boolean,
        busyScanning: Boolean,
        scanError: String?,
        /** Share sheet in flight. */
        busySharing: Boolean = false,
    ): State {
        // The share sheet outranks scanning, and both outrank every content check below.
        if (busySharing) return State.BusySharing
        if (busyScanning) return State.BusyScanning
        // Only digit characters count. "12345 67890" yields 10 digits, and a null number yields
        // none.
        val digits = safetyNumber?.filter { it.isDigit() }.orEmpty()
        // Fewer than 20 digits gives EmptyLocal, even when a QR bitmap or scan error is also
        // present.
        if (digits.length < 20) return State.EmptyLocal
        // This is checked before the scan error, so a failed QR build hides any scan error.
        if (qrBitmapNull) return State.QrEncodeFailed
        if (!scanError.isNullOrBlank()) return State.ScanError
        return State.Ready
    }

    /**
     * Returns null when not busy and there is no result, meaning there is no verify state to show.
     */
    fun resolveVerifyState(
        result: E2eeCrypto.SafetyVerifyResult?,
        inputBlank: Boolean,
        busy: Boolean = false,
    ): State? =
        when {
            // Busy wins even when a result is already present.
            busy -> State.BusyVerifying
            result == null -> null
            result == E2eeCrypto.SafetyVerifyResult.MATCH -> State.Match
            result == E2eeCrypto.SafetyVerifyResult.MISMATCH -> State.Mismatch
            // An invalid payload from blank input is shown as EmptyPaste, asking for input, rather
            // than as InvalidPayload.
            result == E2eeCrypto.SafetyVerifyResult.INVALID_PAYLOAD ->
                if (inputBlank) State.EmptyPaste else State.InvalidPayload
            else -> null
        }

    /**
     * Covers every State value. Ready shows the snapshot footnote rather than a status line.
     */
    fun hintFor(state: State): String =
        when (state) {
            State.EmptyLocal -> emptyLocalHint()
            State.QrEncodeFailed -> qrEncodeFailedHint()
            State.BusyScanning -> busyScanningHint()
            State.BusyVerifying -> busyVerifyingHint()
            State.BusySharing -> busySharingHint()
            State.Ready -> snapshotOnlyFootnote()
            State.EmptyScan -> emptyScanHint()
            State.EmptyPaste -> emptyPasteHint()
            // ScanError shares emptyScanHint with EmptyScan, and the scanError text passed to
            // resolveShowState does not appear here.
            State.ScanError -> emptyScanHint()
            State.Match -> matchHint()
            State.Mismatch -> mismatchHint()
            State.InvalidPayload -> invalidPayloadHint()
        }
}
