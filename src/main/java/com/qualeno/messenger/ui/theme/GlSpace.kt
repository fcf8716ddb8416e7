package com.qualeno.messenger.ui.theme

import androidx.compose.ui.unit.dp

/**
 * 4dp 베이스 스페이싱 토큰.
 */
object GlSpace {
    /**
     * Each step is a multiple of the 4dp base, e.g. Md is 4 × 4dp.
     */
    val Xs = 4.dp
    val Sm = 8.dp
    val Md = 16.dp
    val Lg = 24.dp
    val Xl = 32.dp
    val Xxl = 48.dp

    /** 하단 내비게이션 바(80dp) 만큼 콘텐츠 끝에 추가하는 여백. */
    val NavClearance = 80.dp
}
