package com.mivorio.dev68239.app70213.service

import android.os.Parcelable
import java.util.Calendar
import com.mivorio.dev68239.app70213.R
import kotlinx.parcelize.Parcelize

/**
 * Declaration order sets the order in which activeChannels returns them; the constant names are
 * what RadioService looks up with valueOf.
 */
@Parcelize
enum class RadioChannel(
    val streamUrl: String,
    val channelName: String,
    val infoUrl: String? = null,
    val historyUrl: String? = null
) : Parcelable {
    MAIN(
        "http://audio.sample-fm.example:9998",
        "Sample FM",
        "http://audio.sample-fm.example:9998/currentsong?sid=1",
        "https://www.sample-fm.example/uzivo/song_history.html"
    ),
    TURBO(
        "http://audio.sample-fm.example:8022",
        "Turbo",
        "http://audio.sample-fm.example:8022/currentsong?sid=1",
        "https://www.sample-fm.example/turbo/povijest.html"
    ),
    LIGHT(
        "http://audio.sample-fm.example:8026",
        "Light",
        "http://audio.sample-fm.example:8026/currentsong?sid=1",
        "https://www.sample-fm.example/light/povijest.html"
    ),
    /**
     * Channels without a history URL keep it null through the default parameter.
     */
    DOMOLJUBNI(
        "http://audio.sample-fm.example:8991",
        "Domoljubni",
        "http://audio.sample-fm.example:8991/currentsong?sid=1"
    ),
    BOZIC(
        "http://audio.sample-fm.example:8036",
        "Božićni",
        "http://audio.sample-fm.example:8036/currentsong?sid=1"
    );

    /**
     * Drawable shown for the channel in the grid; the same mapping as RadioHomeScreen.addChannel.
     */
    val iconRes: Int
        get() = when (this) {
            MAIN -> R.drawable.ic_radio
            TURBO -> R.drawable.ic_radio_turbo
            LIGHT -> R.drawable.ic_radio_light
            DOMOLJUBNI -> R.drawable.ic_radio_domoljubni
            BOZIC -> R.drawable.ic_radio_bozic
        }

    companion object {
        /**
         * Computed on each call from the device clock, so the list changes when the month changes
         * without a restart.
         */
        val activeChannels: List<RadioChannel> get() {
            val isChristmasSeason = run {
                val calendar = Calendar.getInstance()
                val currentYear = calendar.get(Calendar.YEAR)
                val currentMonth = calendar.get(Calendar.MONTH) + 1 // Calendar.MONTH is 0-indexed

                // Božićni kanal je dostupan samo u prosincu, od 2025. nadalje
                currentYear >= 2025 && currentMonth == 12
            }

            return values().filter { channel ->
                // Dodaj Božićni kanal samo ako je u prosincu 2025. ili kasnije
                when (channel) {
                    BOZIC -> isChristmasSeason
                    else -> true // Ostali kanali su uvijek dostupni
                }
            }
        }
    }
}
