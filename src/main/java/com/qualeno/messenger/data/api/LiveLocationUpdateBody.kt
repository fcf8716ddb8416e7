package com.qualeno.messenger.data.api

// ── Live location ──

data class LiveLocationUpdateBody(
  val lat: Double? = null,
  val lng: Double? = null
)
