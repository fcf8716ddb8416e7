/*
 * Holds an event with string date and time, where time and note default to empty.
 */
package com.qualeno.messenger.data

data class ToolEvent(
  val id: String,
  val title: String,
  val date: String,
  val time: String = "",
  val note: String = "",
)
