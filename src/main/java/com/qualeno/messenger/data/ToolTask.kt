/*
 * Holds a task with a done flag and an optional string due date that is empty by default.
 */
package com.qualeno.messenger.data

data class ToolTask(
  val id: String,
  val title: String,
  val done: Boolean = false,
  val dueDate: String = "",
)
