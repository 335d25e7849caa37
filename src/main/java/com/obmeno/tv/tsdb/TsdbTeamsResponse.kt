package com.obmeno.tv.tsdb

import com.google.gson.JsonObject

/** TheSportsDB searchteams.php reply: `{"teams": [...]}` (null when nothing matches). */
data class TsdbTeamsResponse(val teams: List<JsonObject>?)
