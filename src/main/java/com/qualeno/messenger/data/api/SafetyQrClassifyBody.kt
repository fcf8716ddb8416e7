package com.qualeno.messenger.data.api

/** Контекст классификации QR на стороне сервера. */
data class SafetyQrClassifyBody(
    /** Сервис, под который выдана QR. */
    val expected: String,
    /** Реально отсканированный URL. */
    val scanned: String? = null,
)
