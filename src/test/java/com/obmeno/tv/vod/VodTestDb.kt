/*
 * Test helpers that give each test a clean slate and a vod.db file to install. reset uses
 * reflection to close and clear the Room singletons, drop VodRepository's catalogue caches, and
 * free any ranking mutex left held. prebuilt writes a SQLite file with the vod tables, indexes,
 * and a room_master_table identity hash, plus the rows given. item builds a bare VodItemEntity
 * with the enrichment fields null.
 */
package com.obmeno.tv.vod

import android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.sync.Mutex

/** Test helpers: fresh Room singletons and repository caches per test, and a prebuilt vod.db file like the server's. */
object VodTestDb {
    /**
     * Run before and after each test, so neither test order nor a failed test leaves an open
     * database behind.
     */
    fun reset() {
        for (cls in listOf(VodDatabase::class.java, PlaybackDatabase::class.java)) {
            // Reads the private static instance field of each database class; get(null) works
            // because the field is static.
            val f = cls.getDeclaredField("instance").apply { isAccessible = true }
            (f.get(null) as? androidx.room.RoomDatabase)?.close()
            // Clears the field after closing, so the next getInstance builds a new database.
            f.set(null, null)
        }
        // As in a fresh process, the repository's in-memory caches of the old catalogue are dropped.
        VodRepository.Companion.javaClass.getDeclaredMethod("catalogChanged").apply { isAccessible = true }.invoke(VodRepository.Companion)
        // A screen of an earlier test may have left a ranking suspended on a main looper that was reset: its locks are free again.
        for (lock in listOf("movieRankingLock", "recentSeriesLock")) {
            // Unlocks only a held mutex, because kotlinx Mutex.unlock on an unlocked mutex throws
            // IllegalStateException.
            val mutex = VodRepository::class.java.getDeclaredField(lock).apply { isAccessible = true }.get(null) as Mutex
            if (mutex.isLocked) mutex.unlock()
        }
    }

    /** Rows: chid, name, category, subgenre, genre. */
    fun prebuilt(file: File, rows: List<List<Any?>>, hash: String = "0d9199c1293c85bc0ce4b84a2f6d149a") {
        // Deleting first makes the CREATE TABLE statements below run on an empty file instead of
        // failing on existing tables.
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `vod_items` (`chid` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `logoUrl` TEXT, `category` TEXT NOT NULL, `subgenre` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `tmdbId` INTEGER, `year` INTEGER, `rating` REAL, `genre` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `backdropUrl` TEXT, `trailerUrl` TEXT, `numberOfSeasons` INTEGER, `numberOfEpisodes` INTEGER, `seriesStatus` TEXT, `titleLogoUrl` TEXT, `runtime` INTEGER, `contentRating` TEXT, `platformName` TEXT, `platformLogoUrl` TEXT, PRIMARY KEY(`chid`))")
            // Same indexes as the app's schema queries use: by category and subgenre, and by
            // subgenre alone, each ending in chid.
            db.execSQL("CREATE INDEX `index_vod_items_category_subgenre_chid` ON `vod_items` (`category`, `subgenre`, `chid`)")
            db.execSQL("CREATE INDEX `index_vod_items_subgenre_chid` ON `vod_items` (`subgenre`, `chid`)")
            // In this file a source row is deleted with its item through ON DELETE CASCADE.
            db.execSQL("CREATE TABLE `vod_sources` (`id` INTEGER NOT NULL, `forCh` INTEGER NOT NULL, `address` TEXT NOT NULL, `subTitle` TEXT, `epName` TEXT, `epOverview` TEXT, `epStillUrl` TEXT, `epAirDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`forCh`) REFERENCES `vod_items`(`chid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_vod_sources_forCh` ON `vod_sources` (`forCh`)")
            db.execSQL("CREATE TABLE `vod_playback_progress` (`sourceId` INTEGER NOT NULL, `chid` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))")
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // The hash goes in as a bound argument; installPrebuilt refuses the file when it
            // differs from the expected value, as the all-f case shows.
            db.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, ?)", arrayOf(hash))
            for (r in rows) {
                // Each row is bound by position to chid, name, category, subgenre and genre, so it
                // needs exactly five values. Description is always empty and syncVersion is always
                // 1.
                db.execSQL("INSERT INTO vod_items (chid, name, description, category, subgenre, syncVersion, genre) VALUES (?, ?, '', ?, ?, 1, ?)", r.toTypedArray())
            }
            // Sets SQLite's user_version, which Room reads as the schema version.
            db.version = 2
        }
    }

    /**
     * Arguments follow VodItemEntity's constructor order; the fixed nulls leave logo, TMDb, and
     * all later enrichment fields empty.
     */
    fun item(chid: Int, name: String, category: String, subgenre: String, syncVersion: Long = 1L, year: Int? = null) =
        VodItemEntity(chid, name, "", null, category, subgenre, syncVersion, null, year, null, null, null, null, null,
            null, null, null, null, null, null, null, null)
}
