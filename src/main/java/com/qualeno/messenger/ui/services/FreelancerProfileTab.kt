/*
 * Names five freelancer profile tabs; declaration order sets each entry's ordinal.
 */
package com.qualeno.messenger.ui.services

enum class FreelancerProfileTab { Profile, Services, Portfolio, Reviews, Location }
