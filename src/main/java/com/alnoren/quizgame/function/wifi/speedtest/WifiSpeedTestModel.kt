/*
 * Runs one speed test per start call on its own thread and publishes the results through three
 * LiveData streams: the ping delay in milliseconds as text, then the download speed, then the
 * upload speed. The thread does ping, download and upload in that order. Every post goes through
 * postIfCurrent, which drops it unless the posting thread is still the stored worker, so a later
 * start or a stop silences an older run at once. An IOException anywhere posts SpeedResult.ERROR
 * to the stage then in progress.
 */
package com.alnoren.quizgame.function.wifi.speedtest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.AppContext
import com.szry.larkwifiassistant.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures the round trip, the download and the upload over HTTP against the server that
 * R.string.speed_test_server names, on a background thread.
 */
class WifiSpeedTestModel : ViewModel() {

    /**
     * A speed in the unit that fits its size: KB/s below 1024 KB/s, else MB/s.
     */
    class SpeedResult(bytesPerSecond: Double, private val finished: Boolean, private val error: Boolean = false) {
        /**
         * Example: 512,000 B/s is 500 KB/s and stays in KB/s; 3,145,728 B/s is 3072 KB/s, which
         * becomes 3 MB/s.
         */
        private val kbPerSecond = bytesPerSecond / 1024
        private val speed = if (kbPerSecond < 1024) kbPerSecond else kbPerSecond / 1024
        private val unit = if (kbPerSecond < 1024) "KB/s" else "MB/s"

        fun isError(): Boolean = error
        fun getSpeed(): Double = speed
        fun getUnit(): String = unit
        fun isFinished(): Boolean = finished

        companion object {
            /**
             * A shared result that is both finished and an error with speed 0, so an observer
             * stops waiting and shows the failure.
             */
            val ERROR = SpeedResult(0.0, finished = true, error = true)
        }
    }

    private val delayLiveData = MutableLiveData<String>()
    private val downloadLiveData = MutableLiveData<SpeedResult>()
    private val uploadLiveData = MutableLiveData<SpeedResult>()

    /**
     * The caller's thread writes this and the worker reads it in isCurrent, so the volatile lets a
     * replaced or cleared worker see the change promptly.
     */
    @Volatile
    private var worker: Thread? = null

    fun getDelayLiveData(): LiveData<String> = delayLiveData

    fun getDownloadLiveData(): LiveData<SpeedResult> = downloadLiveData

    fun getUploadLiveData(): LiveData<SpeedResult> = uploadLiveData

    fun start() {
        // Stopping first detaches any earlier run, so only the new thread's posts reach the
        // LiveData.
        stop()
        val server = AppContext.getContext().getString(R.string.speed_test_server)
        // The worker is stored before it starts, so that its first posts already count as current.
        worker = Thread { measure(server) }
        worker?.start()
    }

    /** The running measurement posts nothing more. */
    fun stop() {
        worker?.interrupt()
        // Clearing the field is what silences the old thread: its isCurrent turns false, its posts
        // are dropped and its transfer loop exits after the current step.
        worker = null
    }

    override fun onCleared() {
        // Ends the run when the model is cleared, so no thread keeps posting into it.
        stop()
    }

    private fun isCurrent() = worker === Thread.currentThread()

    /**
     * postValue makes this callable from the worker thread, and the identity check keeps a
     * superseded run from overwriting newer results.
     */
    private fun <T> MutableLiveData<T>.postIfCurrent(value: T) {
        if (isCurrent()) postValue(value)
    }

    private fun measure(server: String) {
        // Names the LiveData that gets ERROR on failure: download until the upload begins, so a
        // failed ping also shows as a download error.
        var stage = downloadLiveData
        try {
            val begin = millis()
            // The whole ping body is read, so the delay covers the complete response.
            request("$server/ping", "GET").inputStream.use { it.readBytes() }
            delayLiveData.postIfCurrent((millis() - begin).toString())

            val download = request("$server/download?bytes=$DOWNLOAD_BYTES", "GET")
            // read answers -1 at the end of the stream, which ends transfer.
            transfer(downloadLiveData) { buffer -> download.inputStream.read(buffer) }
            download.disconnect()

            stage = uploadLiveData
            val upload = request("$server/upload", "POST", UPLOAD_BYTES)
            // Bytes still to send. The step writes at most one buffer per call and answers -1 once
            // this reaches 0; for example, 4 MiB in 16 KiB buffers takes 256 writes.
            var left = UPLOAD_BYTES
            upload.outputStream.use { out ->
                transfer(uploadLiveData) { buffer ->
                    val n = minOf(left, buffer.size.toLong()).toInt()
                    if (n == 0) -1 else n.also { out.write(buffer, 0, it); left -= it }
                }
            }
            // The response code is read only after the body stream is closed, so a rejected upload
            // becomes ERROR on the upload stage.
            if (upload.responseCode != HttpURLConnection.HTTP_OK) throw IOException("upload refused")
            upload.disconnect()
        } catch (e: IOException) {
            stage.postIfCurrent(SpeedResult.ERROR)
        }
    }

    /** Moves bytes until step answers -1, posting the speed so far as they move. */
    private fun transfer(liveData: MutableLiveData<SpeedResult>, step: (ByteArray) -> Int) {
        // 16 KiB per step, with the same buffer reused for every step.
        val buffer = ByteArray(16 * 1024)
        val begin = millis()
        var total = 0L
        // Speed is total bytes times 1000 over elapsed ms, with at least 1 ms so the first post
        // never divides by zero. Example: 16,384 bytes after 8 ms gives 2,048,000 B/s, shown as
        // 2000 KB/s.
        val post = { finished: Boolean ->
            liveData.postIfCurrent(SpeedResult(total * 1000.0 / maxOf(1L, millis() - begin), finished))
        }
        // The loop stops early once this thread is no longer the worker.
        while (isCurrent()) {
            val n = step(buffer)
            if (n < 0) break
            total += n
            post(false)
        }
        // The closing post marks the result finished; after a stop it is dropped like any other
        // post.
        post(true)
    }

    /**
     * Based on nanoTime, which only moves forward, so elapsed times are not thrown off by
     * wall-clock changes.
     */
    private fun millis() = System.nanoTime() / 1_000_000

    private fun request(url: String, method: String, length: Long = -1): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        connection.requestMethod = method
        // With a body length, the request is a fixed-length upload returned before it connects, so
        // the caller can still write the body. Without a body length, reading responseCode sends
        // the request, and any code other than 200 becomes an IOException that measure turns into
        // ERROR.
        if (length >= 0) {
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(length)
        } else if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw IOException("$url answered ${connection.responseCode}")
        }
        return connection
    }

    companion object {
        /**
         * 8 MiB is requested for download and half of that, 4 MiB, is sent for upload; 5 s applies
         * to both the connect and read timeouts.
         */
        private const val DOWNLOAD_BYTES = 8L * 1024 * 1024
        private const val UPLOAD_BYTES = DOWNLOAD_BYTES / 2
        private const val TIMEOUT_MILLIS = 5000
    }
}
