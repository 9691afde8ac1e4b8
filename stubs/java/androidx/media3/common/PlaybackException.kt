// Stand-in for androidx.media3's PlaybackException (media3 is not served by Maven Central):
// an Exception carrying an error code, with the IO error codes the app switches on.
package androidx.media3.common

open class PlaybackException(
    message: String?,
    cause: Throwable?,
    val errorCode: Int,
) : Exception(message, cause) {

    companion object {
        /** Any IO failure that is none of the more specific codes below. */
        const val ERROR_CODE_IO_UNSPECIFIED = 2000
        const val ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001
        const val ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT = 2002
        const val ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE = 2003
        const val ERROR_CODE_IO_BAD_HTTP_STATUS = 2004
    }
}
