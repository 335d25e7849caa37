package com.vellerix;

/**
 * Eventos do cliente.
 */
public interface VelleRixListener {

    /**
     * Implementações padrão dos eventos opcionais.
     */
    public abstract class ListenerDefaults {

        /**
         * These bodies are empty. Only onState, onStats and onOpeningCover have defaults; onError
         * and onVideoVisible must always be implemented.
         */
        public static void defaultOnState(VelleRixListener listener, GwState state, int attempt) {
        }

        public static void defaultOnStats(VelleRixListener listener, GwStats stats) {
        }

        public static void defaultOnOpeningCover(VelleRixListener listener, boolean open) {
        }
    }

    void onState(GwState state, int attempt);

    /**
     * Telemetria da reprodução.
     */
    void onStats(GwStats stats);

    /**
     * Erro reportado pelo gateway.
     */
    void onError(GwError error);

    /**
     * O vídeo ficou visível.
     */
    void onVideoVisible();

    /**
     * Mostra ou oculta a capa de abertura.
     */
    void onOpeningCover(boolean open);
}
