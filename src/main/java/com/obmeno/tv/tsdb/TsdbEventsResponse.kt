package com.obmeno.tv.tsdb

import com.google.gson.JsonObject

/** TheSportsDB searchevents.php reply: `{"event": [...]}` (null when nothing matches). */
data class TsdbEventsResponse(val event: List<JsonObject>?)
