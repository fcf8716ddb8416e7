/*
 * Pairs a group index and track index with a display label.
 */
package com.qualeno.messenger.ui.tvbox

data class TvTrackOption(val groupIndex: Int, val trackIndex: Int, val label: String)
