package com.obmeno.tv.sports

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Utilidades de data no fuso de Brasilia.

private const val TZ_BR = "America/Sao_Paulo"

// Calendar sempre no fuso de Brasilia, independente do fuso do aparelho.
internal fun brCalendar(): Calendar {
    // Each call returns a new Calendar set to the current moment, so callers may change it
    // freely.
    return Calendar.getInstance(TimeZone.getTimeZone(TZ_BR))
}

// Formato yyyy-MM-dd com Locale.US e fuso de Brasilia.
private fun isoFormat(): SimpleDateFormat {
    // Locale.US keeps the digits ASCII whatever the device language is. A new instance is
    // built on every call.
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone(TZ_BR)
    return sdf
}

// Desloca uma data iso (yyyy-MM-dd) N dias; se nao parsear, devolve a data como veio.
// SimpleDateFormat nao deve ser compartilhado entre threads: cada chamada cria o seu.
fun shiftDayIso(dateIso: String, days: Int): String {
    // A parse failure or a null result returns the input string unchanged, with no shift.
    val parsed: Date = try {
        isoFormat().parse(dateIso)
    } catch (th: Throwable) {
        null
    } ?: return dateIso
    val cal = brCalendar()
    cal.time = parsed
    // DAY_OF_MONTH. The add rolls over month and year ends, and a negative count moves back.
    cal.add(Calendar.DAY_OF_MONTH, days)
    return isoFormat().format(cal.time)
}

// Dia "hoje" no CALENDARIO de Brasilia (nao no do aparelho).
fun todayIso(): String = isoFormat().format(brCalendar().time)
