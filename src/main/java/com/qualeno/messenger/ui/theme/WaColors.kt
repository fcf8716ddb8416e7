/*
 * Defines a second fixed palette of opaque Compose colors, grouped by chat-screen role, with
 * dark-theme variants at the end. Many values repeat GlColors literals but are independent
 * constants.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * WhatsApp 스타일 색상 팔레트.
 */
object WaColors {
    // 헤더
    val Header = Color(0xFF075E54)
    val HeaderLight = Color(0xFF128C7E)

    // 강조색
    val Green = Color(0xFF25D366)
    val GreenDark = Color(0xFF008069)

    // 배경
    val Wallpaper = Color(0xFFECE5DD)

    // 말풍선
    val BubbleOut = Color(0xFFDCF8C6)
    val BubbleIn = Color(0xFFFFFFFF)

    // 구분선 / 보조 텍스트
    val Divider = Color(0xFFE9EDEF)
    val Muted = Color(0xFF667781)
    val ReadTick = Color(0xFF53BDEB)

    // 다크 테마
    val DarkBg = Color(0xFF111B21)
    val DarkSurface = Color(0xFF202C33)
    /**
     * DarkSurface, DarkHeader and DarkBubbleIn share one literal, so headers and incoming bubbles
     * cannot be told apart from the surface by color alone.
     */
    val DarkHeader = Color(0xFF202C33)
    val DarkBubbleOut = Color(0xFF005C4B)
    val DarkBubbleIn = Color(0xFF202C33)
}
