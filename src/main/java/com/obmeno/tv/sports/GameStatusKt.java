package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Utilidades de data no fuso de Brasilia.

public final class GameStatusKt {

    private static final String TZ_BR = "America/Sao_Paulo";

    // Calendar sempre no fuso de Brasilia, independente do fuso do aparelho.
    static final Calendar brCalendar() {
        // Each call returns a new Calendar set to the current moment, so callers may change it
        // freely.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TZ_BR));
        Intrinsics.checkNotNullExpressionValue(cal, "getInstance(...)");
        return cal;
    }

    // Formato yyyy-MM-dd com Locale.US e fuso de Brasilia.
    private static final SimpleDateFormat isoFormat() {
        // Locale.US keeps the digits ASCII whatever the device language is. A new instance is
        // built on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(TZ_BR));
        return sdf;
    }

    // Desloca uma data iso (yyyy-MM-dd) N dias; se nao parsear, devolve a data como veio.
    // SimpleDateFormat nao deve ser compartilhado entre threads: cada chamada cria o seu.
    public static final String shiftDayIso(String dateIso, int days) {
        Intrinsics.checkNotNullParameter(dateIso, "dateIso");
        Date parsed;
        try {
            // A parse failure or a null result returns the input string unchanged, with no shift.
            parsed = isoFormat().parse(dateIso);
        } catch (Throwable th) {
            parsed = null;
        }
        if (parsed == null) return dateIso;
        Calendar cal = brCalendar();
        cal.setTime(parsed);
        // Field 5 is DAY_OF_MONTH. The add rolls over month and year ends, and a negative count
        // moves back.
        cal.add(5, days);
        String strFormat = isoFormat().format(cal.getTime());
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(...)");
        return strFormat;
    }

    // Dia "hoje" no CALENDARIO de Brasilia (nao no do aparelho).
    public static final String todayIso() {
        String strFormat = isoFormat().format(brCalendar().getTime());
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(...)");
        return strFormat;
    }
}
