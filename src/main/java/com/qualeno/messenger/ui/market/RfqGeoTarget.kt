package com.qualeno.messenger.ui.market

// Targeting mode for RFQ flows.
private enum class RfqGeoTarget { OPEN, POST }
