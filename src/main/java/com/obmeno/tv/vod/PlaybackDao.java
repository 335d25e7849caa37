/*
 * Progress storage seen from Java as Kotlin suspend functions: each method takes a Continuation
 * and returns Object, and PlaybackDao_Impl supplies the SQL for the vod_playback_progress table.
 */
package com.obmeno.tv.vod;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PlaybackDao {

    Object upsert(PlaybackProgressEntity entity, Continuation<? super Unit> continuation);

    Object getForSource(int sourceId, Continuation<? super PlaybackProgressEntity> continuation);

    Object getMostRecentForChannel(int chid, Continuation<? super PlaybackProgressEntity> continuation);

    Object getAllRecent(Continuation<? super List<PlaybackProgressEntity>> continuation);

    Object delete(int sourceId, Continuation<? super Unit> continuation);
}
