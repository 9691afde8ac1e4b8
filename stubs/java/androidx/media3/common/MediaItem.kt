// Stand-in for androidx.media3's MediaItem (media3 is not served by Maven Central):
// only what the app calls, MediaItem.fromUri(url), which keeps the URL for the stand-in ExoPlayer.
package androidx.media3.common

class MediaItem private constructor(val uri: String) {

    override fun toString(): String = "MediaItem($uri)"

    companion object {
        @JvmStatic
        fun fromUri(uri: String): MediaItem = MediaItem(uri)
    }
}
