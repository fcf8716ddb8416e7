/*
 * Defines a fixed palette of Compose color constants. Most are literals, and a few entries alias
 * earlier ones by reference. Each value is fully opaque.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 브랜드 그린 + 흰 카드 대비, 보조 웜 틴트.
 */
object GlColors {
    /**
     * Each literal is packed as 0xAARRGGBB, and the leading FF makes it fully opaque.
     */
    val Primary = Color(0xFF008069)
    val PrimaryDark = Color(0xFF075E54)
    val Background = Color(0xFFF0F2F5)
    val Surface = Color.White
    val OnSurface = Color(0xFF111B21)
    val OnSurfaceVariant = Color(0xFF667781)
    val AccentSoft = Color(0xFFC5B3E6)
    val AccentSoftDark = Color(0xFF3A3B7B)

    val ChipSoft = Color(0xFFE7FCE3)
    val Progress = Color(0xFF25D366)
    val SecondaryWarm = Color(0xFFC45C26)
    val SentBubble = Color(0xFFDCF8C6)
    val ChatWallpaper = Color(0xFFECE5DD)
    val IncomingBubble = Color(0xFFFFFFFF)
    /**
     * CardBorder below repeats this value as its own literal rather than referencing it, so
     * editing one does not change the other.
     */
    val OutlineSoft = Color(0xFFE9EDEF)

    val HubAccent = Color(0xFF128C7E)
    val HubAccentSoft = Color(0xFFD5F0EC)
    val Danger = Color(0xFFB3261E)
    val DangerSoft = Color(0xFFFCE8E6)
    val Success = Color(0xFF146C2E)
    val Warning = Color(0xFFB45309)
    val WarningSoft = Color(0xFFFEF3C7)

    /**
     * These four entries reference PrimaryDark, OnSurfaceVariant and Background directly, so they
     * follow any change to those entries.
     */
    val LocBar = PrimaryDark
    val LocFg = Color.White
    val MarketMuted = OnSurfaceVariant
    val MarketSearchFill = Background
    val OnBubbleMuted = OnSurfaceVariant
    val TickRead = Color(0xFF53BDEB)

    // 카드/테두리/잔잔한 표면
    val CardBorder = Color(0xFFE9EDEF)    // = OutlineSoft, 카드 외곽선용 약한 회색
    val SurfaceElevated = Color(0xFFF5F8FC) // Background 보다 약간 밝은 회색
}
