package io.renbefen.dbandroid

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import io.renbefen.dbandroid.ai.AI
import io.renbefen.dbandroid.i18n.Lang
import io.renbefen.dbandroid.model.Consumables
import io.renbefen.dbandroid.model.Game
import io.renbefen.dbandroid.model.Player
import io.renbefen.dbandroid.model.Stats

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Kotlin initialises this object on first access, which reads DnBApp.context, so DnBApp.context
 * must be set before any member here is used.
 */
object Persistence {
    /**
     * Values are stored under each entry's name, so renaming an entry loses what was stored under
     * the old name. Some load defaults are ordinals of Player, AI.Level and Game.Status, so
     * reordering those enums changes what a stored number stands for.
     */
    private enum class KEY {
        DISPLAY_ADS, SOUND_STATE, BALANCE, FIRST_PLAYER, LEVEL_ID, LEVEL_CHANGED, DISPLAY_NAME, GAME_STATUS, STATS,
        ASK_RATINGS, SHOW_NUDGE, SHOW_RATING, IS_FIRST_RUN, APP_LANG, LAST_RATINGS_ASKED
    }

    private val context: Context = DnBApp.context
    /**
     * All values live in one private preferences file named by a string resource, so changing that
     * resource starts from empty storage.
     */
    @JvmStatic
    val appPref: SharedPreferences = context.getSharedPreferences(context.getString(R.string.dnb_app_pref), Context.MODE_PRIVATE)
    /**
     * This comes from the run counter, not from the IS_FIRST_RUN flag that loadIsFirstRun() reads.
     */
    @JvmStatic
    @get:JvmName("isFirstRun")
    val firstRun: Boolean
    private var stats: Stats? = null

    init {
        DnBUtils.d("Initializing the DnB(${context.packageName}) Persistence")
        // Run counter stored under the package name
        val version = appPref.getInt(context.packageName, 0)
        // Only a stored count of 0, meaning the key is absent, marks a first run. The count rises
        // once per object initialisation, so the second process start sees 1.
        firstRun = version == 0
        appPref.update { putInt(context.packageName, version + 1) }
        DnBUtils.d("Initialization completed!")
    }

    /**
     * Saves App Language
     */
    @JvmStatic
    fun saveAppLang(lang: Lang) = appPref.update { putString(KEY.APP_LANG.name, lang.locale) }

    /**
     * Saves Current Balance to appPref
     */
    @JvmStatic
    fun saveBalance(balance: Int) = appPref.update { putInt(KEY.BALANCE.name, balance) }

    /**
     * Save if ads are to be shown or not
     */
    @JvmStatic
    fun saveDisplayAds(displayAds: Boolean) = appPref.update { putBoolean(KEY.DISPLAY_ADS.name, displayAds) }

    /**
     * Save Display Name
     */
    @JvmStatic
    fun saveDisplayName(displayName: String) = appPref.update { putString(KEY.DISPLAY_NAME.name, displayName) }

    /**
     * Saves First PlayerId
     */
    @JvmStatic
    fun saveFirstPlayerID(firstPlayerID: Int) = appPref.update { putInt(KEY.FIRST_PLAYER.name, firstPlayerID) }

    /**
     * Saves "First Run" boolean to appPref
     */
    @JvmStatic
    fun saveIsFirstRun(firstRun: Boolean) =
        appPref.update { putBoolean(KEY.IS_FIRST_RUN.name, firstRun) }

    /**
     * Save if a game, as it is seen on screen, was won by the user or not
     */
    @JvmStatic
    fun saveLastGameStatus(status: Int) = appPref.update { putInt(KEY.GAME_STATUS.name, status) }

    /**
     * Save at how many games played we last asked for ratings
     */
    @JvmStatic
    fun saveLastRatingsAsked(gamesPlayed: Int) = appPref.update { putInt(KEY.LAST_RATINGS_ASKED.name, gamesPlayed) }

    /**
     * Save if Level is changed
     * */
    @JvmStatic
    fun saveLevelChange(levelChanged: Boolean) = appPref.update { putBoolean(KEY.LEVEL_CHANGED.name, levelChanged) }

    /**
     * Saves LevelId
     */
    @JvmStatic
    fun saveLevelID(levelID: Int) = appPref.update { putInt(KEY.LEVEL_ID.name, levelID) }

    /**
     * Saves "asking for rating" preference to appPref
     */
    @JvmStatic
    fun saveRatingsPreference(showAgain: Boolean) = appPref.update { putBoolean(KEY.ASK_RATINGS.name, showAgain) }

    /**
     * Saves Nudge display state to appPref
     * */
    @JvmStatic
    fun saveShowNudge(showNudge: Boolean) = appPref.update { putBoolean(KEY.SHOW_NUDGE.name, showNudge) }

    /**
     * Saves rating display state to appPref
     * */
    @JvmStatic
    fun saveShowRating(showRating: Boolean) = appPref.update { putBoolean(KEY.SHOW_RATING.name, showRating) }

    /**
     * Save the user sound pref to appPref
     */
    @JvmStatic
    fun saveSoundState(soundState: Boolean) = appPref.update { putBoolean(KEY.SOUND_STATE.name, soundState) }

    /**
     * Saves current game stats
     */
    @JvmStatic
    fun saveStats(stats: Stats) {
        DnBUtils.d("Saving stats: $stats")
        // Stats go through Java serialization and then Base64. Changing the Stats class can make
        // stored data unreadable, and loadStats() then falls back to an empty Stats.
        val data = ByteArrayOutputStream().use {
            ObjectOutputStream(it).use { out -> out.writeObject(stats); out.flush() }
            Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
        }
        appPref.update { putString(KEY.STATS.name, data) }
        // The cache is set only after the write, so getStats() returns what was just saved.
        this.stats = stats
    }

    inline fun SharedPreferences.update(f: SharedPreferences.Editor.() -> Unit) {
        val edit = edit()
        edit.f()
        // commit() writes to disk before returning, so every save blocks the calling thread. Its
        // success result is ignored.
        edit.commit()
    }

    private inline fun <reified T: Any> update(appPreferences: SharedPreferences, key: String, value: T) {
        val edit = appPreferences.edit()
        when (value) {
            is Boolean -> edit.putBoolean(key, value)
            is Int -> edit.putInt(key, value)
            is Float -> edit.putFloat(key, value)
            is Long -> edit.putLong(key, value)
            is String -> edit.putString(key, value)
            is Set<*> -> edit.putStringSet(key, value.map { it.toString() }.toSet())
            else -> IllegalArgumentException("$key value $value type ${T::class} is not supported")
        }
        edit.commit()
    }

    /**
     * returns Whether to display ads
     */
    @JvmStatic
    fun loadDisplayAds() = appPref.getBoolean(KEY.DISPLAY_ADS.name, true)

    /**
     * Retrieves whether it is the first run of the app
     */
    @JvmStatic
    fun loadIsFirstRun() = appPref.getBoolean(KEY.IS_FIRST_RUN.name, true)

    /**
     * returns Sound state from appPref
     */
    @JvmStatic
    fun loadSoundState() = appPref.getBoolean(KEY.SOUND_STATE.name, true)

    /**
     * Loads Balance as stored in the appPref
     */
    @JvmStatic
    fun loadBalance() = appPref.getInt(KEY.BALANCE.name, Consumables.initBalance)

    /**
     * Loads FirstPlayerId from appPref
     */
    @JvmStatic
    fun loadFirstPlayerID() = appPref.getInt(KEY.FIRST_PLAYER.name, Player.None.ordinal)

    /**
     * Loads LevelId from appPref
     */
    @JvmStatic
    fun loadLevelID() = appPref.getInt(KEY.LEVEL_ID.name, AI.Level.Easy.ordinal)

    /**
     * Load if level is changed
     * */
    @JvmStatic
    fun loadLevelChange() = appPref.getBoolean(KEY.LEVEL_CHANGED.name, false)

    /**
     * Load Display Name
     */
    @JvmStatic
    fun loadDisplayName(): String = appPref.getString(KEY.DISPLAY_NAME.name, "")

    /**
     * returns whether last displayed game is won by user or not
     */
    @JvmStatic
    fun loadLastGameStatus() = appPref.getInt(KEY.GAME_STATUS.name, Game.Status.Incomplete.ordinal)

    /**
     * returns Ratings Dialog preference
     */
    @JvmStatic
    fun loadRatingsPreference() = appPref.getBoolean(KEY.ASK_RATINGS.name, true)

    /**
     * returns Nudge display state from appPref
     */
    @JvmStatic
    fun loadShowNudge() = appPref.getBoolean(KEY.SHOW_NUDGE.name, false)

    /**
     * returns rating display state from appPref
     */
    @JvmStatic
    fun loadShowRating() = appPref.getBoolean(KEY.SHOW_RATING.name, false)

    /**
     * returns last app run language
     */
    @JvmStatic
    fun loadAppLang(): Lang = Lang[appPref.getString(KEY.APP_LANG.name, Lang[Locale.getDefault()].locale)]

    /**
     * returns the games played count at which we last asked for ratings
     */
    @JvmStatic
    fun loadLastRatingsAsked() = appPref.getInt(KEY.LAST_RATINGS_ASKED.name, 0)

    /**
     * Loads current game stats
     */
    @JvmStatic
    fun loadStats(): Stats {
        // An absent key gives "", which the blank check turns into a fresh Stats.
        val data = appPref.getString(KEY.STATS.name, "")
        val stats = if (data.isBlank()) {
            Stats() // return an empty object
        } else try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            ByteArrayInputStream(bytes).use { bais ->
                ObjectInputStream(bais).use { ois ->
                    ois.readObject() as Stats
                }
            }
        } catch (e: Exception) {
            DnBUtils.w("Error loading Stats object.", e)
            Stats()
        }
        // Every load replaces the cache, even with a fallback.
        this.stats = stats
        DnBUtils.d("Loaded stats: $stats")
        return stats
    }

    /**
     * Reads storage only on the first call after process start. After that it returns the cached
     * instance.
     */
    @JvmStatic
    fun getStats(): Stats {
        if (stats == null) stats = loadStats()
        return stats!!
    }

}
