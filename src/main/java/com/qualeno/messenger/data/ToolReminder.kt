/*
 * Holds a reminder due at an epoch-millisecond time, with done and notified flags defaulting to
 * false.
 */
package com.qualeno.messenger.data

data class ToolReminder(
  val id: String,
  val title: String,
  val atEpochMs: Long,
  val done: Boolean = false,
  val notified: Boolean = false,
)
