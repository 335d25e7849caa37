/*
 * Decodes the built-in backup gateway hosts the first time Bootstrap's lazy field is read. Each
 * encoded array becomes one string, in list order. getGatewayBackupHosts uses this list only when
 * no backend override is set.
 */
package com.obmeno.tv.network;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

final class Bootstrap$gatewayBackupHosts$2 extends Lambda implements Function0 {

    public static final Bootstrap$gatewayBackupHosts$2 INSTANCE = new Bootstrap$gatewayBackupHosts$2();

    @Override
    public final List<String> invoke() {
        // listOf is given a single int array here, so the list has one element and yields one
        // host.
        Iterable encodedHosts = CollectionsKt.listOf(new int[]{41, 34, 54, 58, 109, 113, 47, 60, 62, 63, 53, 34, 36, 50, 34, 123, 57, 59, 41, 42, 43});
        // Presizes the result to the source list's size, which is one here;
        // collectionSizeOrDefault uses 10 only for iterables that are not collections.
        ArrayList<String> hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(encodedHosts, 10));
        for (int[] encoded : (Iterable<int[]>) encodedHosts) {
            hosts.add(Bootstrap.INSTANCE.dec(encoded));
        }
        return hosts;
    }

    Bootstrap$gatewayBackupHosts$2() {
        super(0);
    }
}
