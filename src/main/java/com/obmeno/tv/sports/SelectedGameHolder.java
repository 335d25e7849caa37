package com.obmeno.tv.sports;

/**
 * Guarda o GameEntry escolhido para a tela seguinte, sem passa-lo pelo Intent.
 */
public final class SelectedGameHolder {

    public static final SelectedGameHolder INSTANCE = new SelectedGameHolder();

    /**
     * This is one static slot for the whole process, holding only the last game set. It is null
     * until set and is gone if the process restarts.
     */
    private static GameEntry game;

    private SelectedGameHolder() {}

    public final GameEntry getGame() {
        return game;
    }

    public final void setGame(GameEntry game) {
        SelectedGameHolder.game = game;
    }
}
