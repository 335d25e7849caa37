package com.obmeno.tv.network

// Estado do bloqueio de dispositivo, compartilhado no processo: quem grava é
// o fluxo de inicialização, quem lê é a tela de bloqueio.
object CydaRiaHolder {

    /**
     * Values stay as last set. Nothing in this class clears them, so reset them explicitly when
     * the gate is lifted or the account changes.
     */
    // Motivo do bloqueio.
    var blockedBy: String? = null

    // Login do usuário.
    var username: String? = null

    // Dispositivos da conta.
    var devices: List<DeviceEntry> = emptyList()
}
