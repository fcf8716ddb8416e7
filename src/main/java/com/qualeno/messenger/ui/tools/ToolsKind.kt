/*
 * Lists the eight tool kinds as a fixed enum in declaration order.
 */
package com.qualeno.messenger.ui.tools

enum class ToolsKind {
    Planner,
    StickyNote,
    DailyTask,
    Calendar,
    Reminder,
    LockFolder,
    ActivityHub,
    LeadVerify,
}
