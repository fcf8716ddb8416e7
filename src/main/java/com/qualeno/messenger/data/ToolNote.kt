/*
 * Holds a note with title, content, a hex color string and an update stamp.
 */
package com.qualeno.messenger.data

data class ToolNote(
  val id: String,
  val title: String,
  val content: String,
  val color: String = "#FEF3C7",
  val updatedAt: String = "",
)
