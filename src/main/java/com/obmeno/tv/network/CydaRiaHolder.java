package com.obmeno.tv.network;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Estado do bloqueio de dispositivo, compartilhado no processo: quem grava é
// o fluxo de inicialização, quem lê é a tela de bloqueio.
public final class CydaRiaHolder {

    // Motivo do bloqueio.
    private static String blockedBy;

    // Login do usuário.
    private static String username;

    public static final CydaRiaHolder INSTANCE = new CydaRiaHolder();

    // Dispositivos da conta.
    private static List<DeviceEntry> devices = CollectionsKt.emptyList();

    private CydaRiaHolder() {
    }

    /**
     * Values stay as last set. Nothing in this class clears them, so reset them explicitly when
     * the gate is lifted or the account changes.
     */
    public final String getBlockedBy() {
        return blockedBy;
    }

    public final List<DeviceEntry> getDevices() {
        return devices;
    }

    public final String getUsername() {
        return username;
    }

    public final void setBlockedBy(String blockedBy) {
        CydaRiaHolder.blockedBy = blockedBy;
    }

    public final void setDevices(List<DeviceEntry> devices) {
        CydaRiaHolder.devices = devices;
    }

    public final void setUsername(String username) {
        CydaRiaHolder.username = username;
    }
}
