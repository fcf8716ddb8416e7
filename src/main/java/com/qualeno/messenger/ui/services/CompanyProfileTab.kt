/*
 * Names six company profile tabs; declaration order sets each entry's ordinal.
 */
package com.qualeno.messenger.ui.services

enum class CompanyProfileTab { Photos, About, Services, Team, Reviews, Other }
