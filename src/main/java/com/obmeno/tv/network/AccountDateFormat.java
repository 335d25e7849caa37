/*
 * Turns a UTC ISO timestamp, with milliseconds and a literal Z, into a Brazilian Portuguese
 * display string in São Paulo time. Null, blank or unparseable input gives null. Both formatters
 * are built once in the static block and shared by every call.
 */
package com.obmeno.tv.network;

import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converte datas ISO em UTC para o padrão de exibição no horário de Brasília.
 */
public final class AccountDateFormat {
    public static final AccountDateFormat INSTANCE = new AccountDateFormat();
    private static final SimpleDateFormat iso;
    private static final SimpleDateFormat display;

    private AccountDateFormat() {
    }

    public final String toDisplay(String isoValue) {
        // Null and whitespace-only input return null before any parsing is tried.
        if (isoValue == null || StringsKt.isBlank(isoValue)) {
            return null;
        }
        Date date;
        try {
            // The parser reads the text as UTC because of its time zone. For example, a value
            // ending T15:30:00.000Z shows as "às 12h30" while São Paulo is at UTC−3.
            date = iso.parse(isoValue);
        } catch (Throwable e) {
            // Valor fora do formato ISO: sem data para exibir.
            date = null;
        }
        if (date != null) {
            return display.format(date);
        }
        return null;
    }

    static {
        // The quoted Z is matched as plain text, not as a zone, so the UTC zone set on the next
        // line is what fixes the instant.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        iso = isoFormat;
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy 'às' HH'h'mm", new Locale("pt", "BR"));
        displayFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        display = displayFormat;
    }
}
