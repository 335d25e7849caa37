/*
 * Room database holding playback progress, built at most once and then shared. The static
 * getInstance forwards to Companion.getInstance. That method checks the volatile instance field
 * and, only when it is null, locks the companion and checks again before building vod_playback.db.
 */
package com.obmeno.tv.vod;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class PlaybackDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that a thread reading a non-null value sees a fully built database.
     */
    private static volatile PlaybackDatabase instance;

    public abstract PlaybackDao playbackDao();

    /** Kotlin callers name this as PlaybackDatabase.getInstance (companion style). */
    public static PlaybackDatabase getInstance(@NonNull Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PlaybackDatabase getInstance(@NonNull Context context) {
            PlaybackDatabase it = PlaybackDatabase.instance;
            if (it == null) {
                synchronized (this) {
                    it = PlaybackDatabase.instance;
                    if (it == null) {
                        // The application context is kept instead of the caller's context, since
                        // the static singleton outlives any single screen.
                        Context applicationContext = context.getApplicationContext();
                        PlaybackDatabase created = Room.databaseBuilder(applicationContext, PlaybackDatabase.class, "vod_playback.db").build();
                        PlaybackDatabase.instance = created;
                        it = created;
                    }
                }
            }
            return it;
        }
    }
}
