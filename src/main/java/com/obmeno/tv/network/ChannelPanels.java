package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Famílias de painéis de canais: detecção pelo título do grupo, rótulos limpos
// e ordenação dos itens.
public final class ChannelPanels {

    public static final ChannelPanels INSTANCE = new ChannelPanels();

    private ChannelPanels() {
    }

    // --- Famílias (chaves de painel) ---
    @NotNull
    public static final String ABERTOS = "ABERTOS_G";
    /**
     * itemLabel and titleOf match these keys as string literals. Changing a constant's value needs
     * the same change in both switches.
     */
    @NotNull
    public static final String GLOBOS = "GLOBOS";
    @NotNull
    public static final String PPV = "PPV";
    @NotNull
    public static final String PORTUGAL = "PORTUGAL_G";
    @NotNull
    public static final String VARIEDADES = "VARIEDADES_G";

    // --- Normalização ---
    //
    // Remove o prefixo do provedor de um rótulo de canal.
    // Ex.: "PPV - HBO MAX" → "HBO MAX"; "CANAIS | SBT" → "SBT".

    // Prefixo "PPV" com separador opcional (hífen/barra).
    @NotNull
    private static final Regex PPV_PREFIX =
        new Regex("^PPV\\s*[-|]?\\s*", RegexOption.IGNORE_CASE);

    // Títulos sem "PPV" que também entram no painel PPV.
    @NotNull
    private static final Set<String> PPV_EXTRA_TITLES = SetsKt.setOf("LUTAS");

    // --- Detectores: agrupamento por família ---

    // Títulos exatos (trim, caixa-alta) do grupo de abertos.
    @NotNull
    private static final Set<String> ABERTOS_TITLES =
        SetsKt.setOf("BAND", "SBT", "RECORD", "ABERTOS");

    // Títulos exatos (trim, caixa-alta) do grupo de variedades.
    @NotNull
    private static final Set<String> VARIEDADES_TITLES =
        SetsKt.setOf("MÚSICAS", "MUSICAS", "MÚSICA", "MUSICA", "VARIEDADES",
            "VARIEDADE");

    // Títulos que anunciam 24h também entram em variedades.
    @NotNull
    private static final Regex VARIEDADES_24H =
        new Regex("\\b24\\s?HS?\\b", RegexOption.IGNORE_CASE);

    // --- Rótulos limpos de variedades ("CANAIS | X" → "X") ---

    @NotNull
    private static final Regex CANAIS_PREFIX =
        new Regex("^CANAIS\\s*[|]?\\s*", RegexOption.IGNORE_CASE);

    // --- Ordem temática das seções em Variedades (casa substring, na ordem abaixo) ---
    @NotNull
    private static final List<String> VARIEDADES_ORDER =
        CollectionsKt.listOf("VARIEDADES", "MUSICA", "DISCOVERY", "PROGRAMAS DE TV",
            "COMEDIA", "CINEMA", "SERIES", "DESENHOS", "ANIMES", "MARVEL",
            "DC COMICS");

    // Prefixo "PORTUGAL |": estrito para detectar o grupo, solto para limpar o rótulo.
    @NotNull
    private static final Regex PORTUGAL_PREFIX =
        new Regex("^PORTUGAL[ ]*[|]", RegexOption.IGNORE_CASE);
    /**
     * The separator is optional here, so "PORTUGAL SIC" cleans to "SIC" even though the strict
     * PORTUGAL_PREFIX does not group it.
     */
    @NotNull
    private static final Regex PORTUGAL_PREFIX_LOOSE =
        new Regex("^PORTUGAL[ ]*[|]?[ ]*", RegexOption.IGNORE_CASE);

    // --- Ordem das sub-abas de Portugal (casa substring, na ordem abaixo) ---
    @NotNull
    private static final List<String> PORTUGAL_ORDER =
        CollectionsKt.listOf("ABERTOS", "NOTICIAS", "VARIEDADES", "ESPORTES", "SPORTV",
            "REALITY");

    // Troca as vogais acentuadas e o Ç maiúsculos pela letra sem acento.
    @NotNull
    private final String stripAccents(@NotNull String s) {
        // Covers only the uppercase letters listed, so call it after toUpperCase. Unlisted letters
        // such as Ü pass through. Example: "MÚSICA" becomes "MUSICA", which matches
        // VARIEDADES_ORDER.
        String result = StringsKt.replace(s, '\u00c9', 'E', false);
        result = StringsKt.replace(result, 'È', 'E', false);
        result = StringsKt.replace(result, 'Ê', 'E', false);
        result = StringsKt.replace(result, 'Ë', 'E', false);
        result = StringsKt.replace(result, 'Á', 'A', false);
        result = StringsKt.replace(result, 'À', 'A', false);
        result = StringsKt.replace(result, 'Â', 'A', false);
        result = StringsKt.replace(result, 'Ã', 'A', false);
        result = StringsKt.replace(result, 'Í', 'I', false);
        result = StringsKt.replace(result, 'Ó', 'O', false);
        result = StringsKt.replace(result, 'Ô', 'O', false);
        result = StringsKt.replace(result, 'Õ', 'O', false);
        result = StringsKt.replace(result, 'Ú', 'U', false);
        result = StringsKt.replace(result, 'Ç', 'C', false);
        return result;
    }

    // Globo: "GLOBO" exato ou começando com "GLOBO ".
    public final boolean isGloboTitle(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // Case-sensitive and untrimmed, unlike the other detectors, so "Globo" and " GLOBO" do not
        // match.
        return Intrinsics.areEqual(title, "GLOBO") || StringsKt.startsWith(title, "GLOBO ", false);
    }

    public final boolean isLoosePpv(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // True only for PPV-prefixed titles excluded from the PPV panel. Example: "PPV - HBO MAX"
        // gives true, "LUTAS" gives false.
        return StringsKt.startsWith(title, "PPV", true) && !this.isPpvGrouped(title);
    }

    public final boolean isAbertosGrouped(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        Set<String> titles = ABERTOS_TITLES;
        // Trim plus ROOT uppercase lets " band " match. ROOT avoids locale-specific casing such as
        // the Turkish dotted i.
        String trimmed = StringsKt.trim((CharSequence)title).toString();
        Locale locale = Locale.ROOT;
        String upper = trimmed.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        return titles.contains(upper);
    }

    public final boolean isPortugalGrouped(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        String normalized = StringsKt.trim((CharSequence)title).toString();
        // The ^ anchor limits the match to the start, and the pipe is required: "PORTUGAL | SIC"
        // matches, "PORTUGAL SIC" does not.
        return PORTUGAL_PREFIX.containsMatchIn((CharSequence)normalized);
    }

    // Grupo PPV: começa com "PPV" (fora Disney, HBO Max e Prime) ou é um dos
    // títulos extra.
    public final boolean isPpvGrouped(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        boolean grouped;
        // The PPV prefix test is case-insensitive but not trimmed, so " PPV X" fails it. Failing
        // titles, and excluded ones like "PPV DISNEY", are grouped only if their trimmed uppercase
        // form is an extra title, such as " lutas ".
        if (!StringsKt.startsWith(title, "PPV", true)
            || StringsKt.contains(title, "DISNEY", true)
            || StringsKt.contains(title, "HBO MAX", true)
            || StringsKt.contains(title, "PRIME", true)) {
            String trimmed = StringsKt.trim((CharSequence)title).toString();
            Locale locale = Locale.ROOT;
            String upper = trimmed.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            if (!PPV_EXTRA_TITLES.contains(upper)) {
                grouped = false;
                return grouped;
            }
        }

        grouped = true;
        return grouped;
    }

    public final boolean isVariedadesGrouped(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        Set<String> titles = VARIEDADES_TITLES;
        String trimmed = StringsKt.trim((CharSequence)title).toString();
        Locale locale = Locale.ROOT;
        String upper = trimmed.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        // The 24h pattern runs on the raw title and needs word boundaries: "CANAL 24HS" matches,
        // "24HORAS" does not.
        return titles.contains(upper) || VARIEDADES_24H.containsMatchIn((CharSequence)title);
    }

    // Rótulo do item limpo conforme o painel.
    @NotNull
    public final String itemLabel(@NotNull String panelKey, @NotNull String title) {
        Intrinsics.checkNotNullParameter(panelKey, "panelKey");
        Intrinsics.checkNotNullParameter(title, "title");
        // A String switch compiles to hashCode plus equals. GLOBOS and ABERTOS are not handled, so
        // their titles return unchanged.
        switch (panelKey.hashCode()) {
            case 79446:
                if (panelKey.equals("PPV")) {
                    return this.cleanPpvLabel(title);
                }
                break;
            case 1322291846:
                if (panelKey.equals("PORTUGAL_G")) {
                    return this.cleanPortugalLabel(title);
                }
                break;
            case 1785432346:
                if (panelKey.equals("VARIEDADES_G")) {
                    return this.cleanVariedadesLabel(title);
                }
        }

        return title;
    }

    // Posição do rótulo limpo na ordem de Portugal (primeira palavra-chave
    // contida); sem casamento vai pro fim.
    public final int portugalSortKey(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // The prefix is cleaned first, then accents are stripped after uppercasing, so "PORTUGAL |
        // NOTÍCIAS" ranks as NOTICIAS, giving 1.
        String label = StringsKt.trim((CharSequence)this.cleanPortugalLabel(title)).toString();
        Locale locale = Locale.ROOT;
        String upper = label.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        String stripped = this.stripAccents(upper);
        Iterator<String> iterator = PORTUGAL_ORDER.iterator();

        int found;
        while(true) {
            if (iterator.hasNext()) {
                String key = iterator.next();
                // The first key in list order wins, not the earliest in the title: "NOTICIAS E
                // ABERTOS" gives 0.
                if (!StringsKt.contains((CharSequence)stripped, (CharSequence)key, false)) {
                    continue;
                }

                found = PORTUGAL_ORDER.indexOf(key);
                break;
            }

            found = -1;
            break;
        }

        int idx = found;
        // MAX_VALUE puts unmatched titles last. Compare keys with Integer.compare, because
        // subtracting them overflows.
        return idx < 0 ? Integer.MAX_VALUE : idx;
    }

    // Família (chave de painel) de um título de grupo, ou null se não bate nenhuma.
    @Nullable
    public final String familyOf(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        String family;
        // The first detector that matches wins, so order matters: "GLOBO 24H" goes to GLOBOS, and
        // "PPV 24H" goes to PPV rather than VARIEDADES.
        if (this.isGloboTitle(title)) {
            family = GLOBOS;
        } else if (this.isPpvGrouped(title)) {
            family = PPV;
        } else if (this.isAbertosGrouped(title)) {
            family = ABERTOS;
        } else if (this.isVariedadesGrouped(title)) {
            family = VARIEDADES;
        } else {
            family = this.isPortugalGrouped(title) ? PORTUGAL : null;
        }

        return family;
    }

    // Painéis que descartam itens vazios.
    public final boolean dropsEmptyItems(@NotNull String panelKey) {
        Intrinsics.checkNotNullParameter(panelKey, "panelKey");
        // Only Variedades and Portugal drop empty items; every other panel keeps them.
        return Intrinsics.areEqual(panelKey, VARIEDADES) || Intrinsics.areEqual(panelKey, PORTUGAL);
    }

    // Tira o rótulo "PPV - " para o nome do canal aparecer sozinho.
    @NotNull
    public final String cleanPpvLabel(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // If stripping leaves a blank string, the original title is returned. Example: "PPV |
        // Combate" gives "Combate", while "PPV" stays "PPV".
        String result = PPV_PREFIX.replaceFirst((CharSequence)title, "");
        return !StringsKt.isBlank((CharSequence)result) ? result : title;
    }

    // Tira o prefixo de formato "PORTUGAL | X" → nome do canal também.
    @NotNull
    public final String cleanPortugalLabel(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // "PORTUGAL SIC" gives "SIC". "PORTUGAL |" would strip to blank, so it is kept whole.
        String result = PORTUGAL_PREFIX_LOOSE.replaceFirst((CharSequence)title, "");
        return !StringsKt.isBlank((CharSequence)result) ? result : title;
    }

    // "CANAIS | NOME" → "NOME".
    @NotNull
    public final String cleanVariedadesLabel(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // "CANAIS | SBT" gives "SBT". "CANAIS" alone stays "CANAIS".
        String stripped = CANAIS_PREFIX.replaceFirst((CharSequence)title, "");
        return !StringsKt.isBlank((CharSequence)stripped) ? stripped : title;
    }

    // Chave de ordenação do item dentro do painel.
    public final int sortKey(@NotNull String panelKey, @NotNull String title) {
        Intrinsics.checkNotNullParameter(panelKey, "panelKey");
        Intrinsics.checkNotNullParameter(title, "title");
        // Every other panel gets 0, so with a stable sort those items keep their source order.
        return Intrinsics.areEqual(panelKey, VARIEDADES) ? this.variedadesSortKey(title) : (Intrinsics.areEqual(panelKey, PORTUGAL) ? this.portugalSortKey(title) : 0);
    }

    // Título de exibição do painel; chave desconhecida volta como está.
    @NotNull
    public final String titleOf(@NotNull String panelKey) {
        Intrinsics.checkNotNullParameter(panelKey, "panelKey");
        String result;
        // Unknown keys pass through, so a new family shows its raw key until it is added here.
        switch (panelKey) {
            case "ABERTOS_G":
                result = "ABERTOS";
                break;
            case "PORTUGAL_G":
                result = "PORTUGAL";
                break;
            case "PPV":
                result = "PAY-PER-VIEW";
                break;
            case "VARIEDADES_G":
                result = "VARIEDADES";
                break;
            case "GLOBOS":
                result = "GLOBOS";
                break;
            default:
                result = panelKey;
        }

        return result;
    }

    // Posição do título na ordem temática de Variedades (primeira palavra-chave
    // contida); sem casamento vai pro fim.
    public final int variedadesSortKey(@NotNull String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // Ranks the raw title, not the cleaned label, unlike portugalSortKey.
        String trimmed = StringsKt.trim((CharSequence)title).toString();
        Locale locale = Locale.ROOT;
        String upper = trimmed.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        String stripped = this.stripAccents(upper);
        Iterator<String> iterator = VARIEDADES_ORDER.iterator();

        int found;
        while(true) {
            if (iterator.hasNext()) {
                String key = iterator.next();
                // Matching is by substring in list order: "DESENHOS E SERIES" gives 6 (SERIES),
                // because SERIES comes before DESENHOS.
                if (!StringsKt.contains((CharSequence)stripped, (CharSequence)key, false)) {
                    continue;
                }

                found = VARIEDADES_ORDER.indexOf(key);
                break;
            }

            found = -1;
            break;
        }

        int rank = found;
        return rank < 0 ? Integer.MAX_VALUE : rank;
    }
}
