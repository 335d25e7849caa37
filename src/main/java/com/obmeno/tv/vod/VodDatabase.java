/*
 * Holds one process-wide Room database stored as vod.db, and lets a prebuilt file replace it.
 * getInstance builds the database lazily under the Companion lock. It uses WAL journaling, sets
 * synchronous=NORMAL on every open, allows main-thread queries and falls back to a destructive
 * reset when no migration fits. installPrebuilt holds the same lock while it closes and forgets
 * the current instance, deletes the old file and its -wal, -shm and -journal siblings, and moves
 * or copies the new file in. It then reopens through getInstance and runs VodTaxonomy.normalize.
 * The static methods forward to Companion so Java and Kotlin callers reach the same instance.
 */
package com.obmeno.tv.vod;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VodDatabase extends RoomDatabase {
    @NotNull
    public static final Companion Companion = new Companion(null);
    private static final String DB_NAME = "vod.db";
    private static final String TAG = "VodDatabase";
    /**
     * Shared by both Companion methods. It is volatile so that the unlocked read in getInstance
     * sees a value set or cleared by either method.
     */
    @Nullable
    private static volatile VodDatabase instance;

    @NotNull
    public abstract VodDao vodDao();

    /** Kotlin callers name these as VodDatabase.getInstance / installPrebuilt (companion style). */
    @NotNull
    public static VodDatabase getInstance(@NotNull Context context) {
        return Companion.getInstance(context);
    }

    public static boolean installPrebuilt(@NotNull Context context, @NotNull File newDbFile) {
        return Companion.installPrebuilt(context, newDbFile);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final VodDatabase getInstance(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The fast path reads without locking. The second check inside the lock means only one
            // thread builds the database when several miss at once.
            VodDatabase vodDatabase = instance;
            if (vodDatabase != null) {
                return vodDatabase;
            }
            synchronized (this) {
                VodDatabase database = VodDatabase.instance;
                if (database == null) {
                    // Using the application context keeps the singleton from holding on to a
                    // short-lived context such as an Activity.
                    Context appContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
                    RoomDatabase build = Room.databaseBuilder(appContext, VodDatabase.class, VodDatabase.DB_NAME).setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING).addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onOpen(@NotNull SupportSQLiteDatabase db) {
                            Intrinsics.checkNotNullParameter(db, "db");
                            super.onOpen(db);
                            db.query("PRAGMA synchronous=NORMAL").close();
                        }
                    }).allowMainThreadQueries().fallbackToDestructiveMigration().build();
                    VodDatabase created = (VodDatabase) build;
                    VodDatabase.instance = created;
                    database = created;
                }
                return database;
            }
        }

        /**
         * Instala um banco pronto (prebuilt): fecha a conexão atual, troca o
         * arquivo em disco (renomeação direta; cópia como plano B se a
         * renomeação falhar) e re-normaliza categorias.
         * Devolve false se a cópia falhar ou o banco novo não abrir.
         */
        public final boolean installPrebuilt(@NotNull Context context, @NotNull File newDbFile) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(newDbFile, "newDbFile");
            // Uses the same monitor as getInstance, so no other thread can build a new instance
            // while the file is being swapped.
            synchronized (this) {
                Context appContext = context.getApplicationContext();
                File dbFile = appContext.getDatabasePath(VodDatabase.DB_NAME);
                File walFile = new File(dbFile.getPath() + "-wal");
                File shmFile = new File(dbFile.getPath() + "-shm");
                File journalFile = new File(dbFile.getPath() + "-journal");
                // Errors from close are ignored. The instance is cleared either way, so the next
                // getInstance builds a fresh one.
                try {
                    VodDatabase current = VodDatabase.instance;
                    if (current != null) {
                        current.close();
                    }
                } catch (Exception e) {
                }
                VodDatabase.instance = null;
                File parentFile = dbFile.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                // The old WAL, SHM and journal files are removed along with the main file, so that
                // pages left over from the old database are not applied to the new one when it
                // opens.
                dbFile.delete();
                walFile.delete();
                shmFile.delete();
                journalFile.delete();
                // renameTo can fail, for example when the paths are on different file systems. The
                // code then copies with overwrite and deletes the source whether or not the copy
                // succeeded.
                boolean renamed = newDbFile.renameTo(dbFile);
                if (!renamed) {
                    boolean copied;
                    try {
                        Intrinsics.checkNotNull(dbFile);
                        FilesKt.copyTo(newDbFile, dbFile, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        copied = true;
                    } catch (Throwable th) {
                        copied = false;
                    }
                    newDbFile.delete();
                    if (!copied) {
                        return false;
                    }
                }
                // Removes any sidecar files left next to the source path, since only the main file
                // was moved.
                new File(newDbFile.getPath() + "-wal").delete();
                new File(newDbFile.getPath() + "-shm").delete();
                new File(newDbFile.getPath() + "-journal").delete();
                try {
                    // Reopens vod.db through the normal path. Getting the writable database forces
                    // Room to open and validate the file, so an incompatible file throws here and
                    // falls into the catch below.
                    VodDatabase db = VodDatabase.Companion.getInstance(appContext);
                    SupportSQLiteDatabase sqlDb = db.getOpenHelper().getWritableDatabase();
                    try {
                        VodTaxonomy.INSTANCE.normalize(sqlDb);
                    } catch (Throwable th2) {
                        // Arquivo já está trocado — a falha de normalização não invalida o banco novo.
                        Log.e(VodDatabase.TAG, "normalização de categorias falhou", th2);
                    }
                    return true;
                } catch (Exception e2) {
                    // On failure the half-open instance is closed and cleared, and the installed
                    // file and its WAL/SHM are deleted. The next getInstance therefore starts from
                    // an empty database.
                    Log.e(VodDatabase.TAG, "banco pronto não abriu (identity hash não bate?)", e2);
                    try {
                        VodDatabase current = VodDatabase.instance;
                        if (current != null) {
                            current.close();
                        }
                    } catch (Exception e3) {
                    }
                    VodDatabase.instance = null;
                    dbFile.delete();
                    walFile.delete();
                    shmFile.delete();
                    return false;
                }
            }
        }
    }
}
