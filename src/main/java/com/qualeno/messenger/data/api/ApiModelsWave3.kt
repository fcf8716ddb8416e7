package com.qualeno.messenger.data.api
