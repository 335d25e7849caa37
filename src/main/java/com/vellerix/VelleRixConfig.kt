package com.vellerix

/**
 * Configuração do SDK, passada a [VelleRix.init]. Um novo init troca a
 * config.
 */
data class VelleRixConfig(
    /** Base da API. */
    val apiBase: String,
    /** Fingerprint da chave do P2P. */
    val p2pKeyFp: String = DEFAULT_P2P_KEY_FP,
    val uploadEnabled: Boolean = true,
    val uploadCapKbps: Int = 4000,
    val webRtc: Boolean = true,
    val webRtcLinks: Int = 6,
    val webRtcConnect: Int = 2,
    val bufferMs: Int = 6000,
    /** Liga ou desliga o P2P. */
    val p2pEnabled: Boolean = true,
    /** SHA-256 dos certificados de assinatura confiáveis. */
    val trustedSigningCertSha256: List<String> = emptyList(),
    /** Verificação de integridade opcional. */
    val integrityCheck: (() -> com.vellerix.IntegrityVerdict?)? = null,
    /** Sink dos diagnósticos do SDK; recebe (type, payloadJson). */
    val diagSink: ((type: String, payloadJson: String) -> Unit)? = null,
) {
    /**
     * With this non-blank default, the init log's P2P state depends only on p2pEnabled unless
     * p2pKeyFp is set blank.
     */
    companion object {
        /** Fingerprint padrão da chave do P2P. */
        const val DEFAULT_P2P_KEY_FP: String = "3549-f7dc-e4eb-27d3-4f58-7681-4357-4a49"
    }
}
