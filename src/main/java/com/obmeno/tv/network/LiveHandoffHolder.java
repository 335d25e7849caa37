package com.obmeno.tv.network;

public final class LiveHandoffHolder {
    public static final LiveHandoffHolder INSTANCE = new LiveHandoffHolder();
    private static volatile Channel channel;

    private LiveHandoffHolder() {
    }

    public final Channel getChannel() {
        return channel;
    }

    public final void setChannel(Channel channel) {
        LiveHandoffHolder.channel = channel;
    }
}
