package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Verdade UNICA sobre o estado de um jogo: ao vivo, encerrado ou agendado,
 * a partir do status e do horario (HH:MM, hora de Brasilia).
 */
public final class GameStatusHelper {

    public static final GameStatusHelper INSTANCE = new GameStatusHelper();

    private GameStatusHelper() {}

    /** Estado unico de apresentacao. */
    public enum State {
        LIVE,
        FINISHED,
        SCHEDULED;

        private static final EnumEntries<State> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<State> getEntries() {
            return $ENTRIES;
        }
    }

    // Palavras-chave de status ao vivo.
    private static final List<String> LIVE_TOKENS =
            CollectionsKt.listOf("ao_vivo", "live", "inprogress", "in_progress", "1h", "2h", "ht", "et");

    // Palavras-chave de status encerrado.
    private static final List<String> FINISHED_TOKENS =
            CollectionsKt.listOf("encerrado", "finalizado", "finished", "ft");

    /**
     * A game still marked live 180 minutes or more after its start time counts as stale and is
     * shown as finished.
     */
    private static final int STALE_LIVE_MINUTES = 180;

    // Status em minusculas com Locale.ROOT, independente do idioma do aparelho.
    private String status(GameEntry game) {
        String raw = game.getStatus();
        if (raw == null) raw = "";
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lower = raw.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return lower;
    }

    /**
     * Um jogo e "stale" quando ja passaram STALE_LIVE_MINUTES ou mais desde o horario
     * de inicio (HH:MM, comparado com o relogio de Brasilia; a diferenca da volta no dia).
     * Horario vazio ou fora do formato ^\d{1,2}:\d{2}$ nunca e stale.
     */
    public boolean isStaleLive(GameEntry game) {
        Intrinsics.checkNotNullParameter(game, "game");
        String horario = game.getHorario();
        if (horario == null) horario = "";
        // An empty start time, or one like "20h30", fails this pattern and returns false, so the
        // status alone decides the state.
        if (!new Regex("^\\d{1,2}:\\d{2}$").matches(horario)) return false;
        List<String> startParts = StringsKt.split(horario, new String[]{":"}, false, 0);
        Integer hInt = StringsKt.toIntOrNull(startParts.get(0));
        if (hInt == null) return false;
        int h = hInt;
        Integer mInt = StringsKt.toIntOrNull(startParts.get(1));
        if (mInt == null) return false;
        int m = mInt;
        int gameMin = h * 60 + m;
        Calendar now = GameStatusKt.brCalendar();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, read on the Brasilia clock and not
        // the device clock.
        int nowMin = (now.get(11) * 60) + now.get(12);
        int delta = nowMin - gameMin;
        // Wraps across midnight: a start of 23:00 and a clock of 01:30 give 90 - 1380 = -1290,
        // plus 1440 = 150 minutes, so the game is not stale yet.
        if (delta < 0) delta += 1440;
        return delta >= STALE_LIVE_MINUTES;
    }

    /**
     * Jogo ao vivo "de verdade": status ao vivo, sem status de encerrado e NAO stale.
     */
    public boolean isEffectivelyLive(GameEntry game) {
        Intrinsics.checkNotNullParameter(game, "game");
        String s = status(game);
        return isLiveStatus(s) && !isFinishedStatus(s) && !isStaleLive(game);
    }

    /**
     * Expects a status that is already lowercased, as status() returns it. A token found anywhere
     * in the text counts.
     */
    public boolean isFinishedStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        List<String> list = FINISHED_TOKENS;
        boolean anyAt = false;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator<String> it = list.iterator();
            while (true) {
                if (!it.hasNext()) break;
                if (StringsKt.contains(status, it.next(), false)) {
                    anyAt = true;
                    break;
                }
            }
        }
        // "fim" counts only as the whole status or when followed by a space. Plain "fim" inside a
        // longer word without a space does not count.
        return anyAt || Intrinsics.areEqual(status, "fim") || StringsKt.contains(status, "fim ", false);
    }

    /**
     * Expects a lowercased status. Any live token found as a substring makes it live, so short
     * tokens such as "ht" also match inside longer words.
     */
    public boolean isLiveStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        List<String> list = LIVE_TOKENS;
        if ((list instanceof Collection) && list.isEmpty()) {
            return false;
        }
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (StringsKt.contains(status, it.next(), false)) {
                return true;
            }
        }
        return false;
    }

    /** Estado unico de apresentacao. Ao vivo so se for AO VIVO de verdade (nao stale). */
    public State state(GameEntry game) {
        Intrinsics.checkNotNullParameter(game, "game");
        String s = status(game);
        if (isEffectivelyLive(game)) return State.LIVE;
        // Finished tokens win over live ones. A live status that has gone stale is reported as
        // finished, not as scheduled.
        if (isFinishedStatus(s) || (isLiveStatus(s) && isStaleLive(game))) return State.FINISHED;
        return State.SCHEDULED;
    }

    /**
     * Rank de ordenacao DERIVADO do estado unico (sai de state()).
     * 0 = ao vivo, 1 = proximos, 2 = encerrados.
     */
    public int sortRank(GameEntry game) {
        Intrinsics.checkNotNullParameter(game, "game");
        // Ascending sort puts live games first, then scheduled, then finished.
        switch (state(game)) {
            case LIVE:
                return 0;
            case FINISHED:
                return 2;
            case SCHEDULED:
                return 1;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
