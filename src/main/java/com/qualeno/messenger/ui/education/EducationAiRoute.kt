/*
 * Fixed set of four route values; their ordinals follow the declared order, Dashboard first and
 * LessonDetail last.
 */
package com.qualeno.messenger.ui.education

internal enum class EducationAiRoute { Dashboard, SubjectHub, TutorChat, LessonDetail }
