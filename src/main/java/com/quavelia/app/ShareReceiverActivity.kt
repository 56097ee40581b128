/*
 * Receives Android share intents, copies the shared content into the app cache and uploads it to
 * the "/app/copy" endpoint, either as one multipart request per file or as one JSON request for
 * text. onCreate builds the card UI in code, shows it, and hands the intent to a single background
 * thread. handleIncomingShare then runs these stages in order: copy the items, pick files or text,
 * check sizes, check the access token, upload, and report a summary. Each UI change goes back to
 * the main thread through runOnUiThread. Problems are reported through
 * ShareStore.notifyUploadProblem, and cached copies are deleted after each upload attempt or when
 * the share is rejected early.
 */
package com.quavelia.app

import app.share.upload.ProblemMapper
import app.share.upload.ShareProblem
import app.share.upload.ShareStore
import network.ClipApi
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min
import org.json.JSONObject

class ShareReceiverActivity : Activity() {
    /**
     * Limit of 75 MiB, which is 78,643,200 bytes; the check uses strictly greater than, so a file
     * of exactly this size passes.
     */
    private val MAX_FILE_BYTES = 75L * 1024 * 1024
    /**
     * One worker thread, so copying and uploading run one after another off the main thread;
     * onDestroy shuts it down.
     */
    private val uploadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Both views are assigned in onCreate before the first setStatus call; calling setStatus any
     * earlier would throw because they are lateinit.
     */
    private lateinit var statusLabel: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Multiplies dp values into pixels, for example 28 dp at density 2.0 gives 56 px of
        // padding.
        val density = resources.displayMetrics.density
        val accent = getColor(R.color.cc_sender_accent)
        val textPrimary = getColor(R.color.cc_sender_text)
        val textMuted = getColor(R.color.cc_sender_text_muted)
        val cardBg = getColor(R.color.cc_sender_card)
        val trackColor = getColor(R.color.cc_sender_outline)
        val backdrop = getColor(R.color.cc_sender_backdrop)

        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            val pad = (28 * density).toInt()
            val verticalPad = (26 * density).toInt()
            setPadding(pad, verticalPad, pad, verticalPad)
            background = GradientDrawable().apply {
                cornerRadius = 24 * density
                setColor(cardBg)
            }
            elevation = 12 * density
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }

        val accentBar = View(this).apply {
            background = GradientDrawable().apply {
                cornerRadius = 2 * density
                setColor(accent)
            }
        }

        val title = TextView(this).apply {
            text = "PasteBridge"
            setTextColor(textPrimary)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            letterSpacing = 0.01f
            gravity = android.view.Gravity.CENTER
            setPadding(0, (14 * density).toInt(), 0, 0)
        }

        statusLabel = TextView(this).apply {
            text = "Preparing share..."
            setTextColor(textMuted)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = android.view.Gravity.CENTER
            setLineSpacing(2 * density, 1f)
            setPadding(0, (10 * density).toInt(), 0, (18 * density).toInt())
        }

        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 10
            val radius = 100 * density
            val track = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                setColor(trackColor)
            }
            val fill = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                setColor(accent)
            }
            // The ids background and progress let the ProgressBar find the fill layer; the
            // ClipDrawable reveals the fill from the start edge in proportion to progress.
            val layered = LayerDrawable(arrayOf<Drawable>(track, ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)))
            layered.setId(0, android.R.id.background)
            layered.setId(1, android.R.id.progress)
            progressDrawable = layered
        }

        val accentParams = LinearLayout.LayoutParams((36 * density).toInt(), (3 * density).toInt()).apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL
        }
        card.addView(accentBar, accentParams)

        card.addView(title, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        card.addView(statusLabel, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        card.addView(progressBar, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (6 * density).toInt()
        ))

        val maxWidth = (340 * density).toInt()
        // The card is the screen width minus 64 dp, capped at 340 dp: at 1080 px and density 3
        // this is min(1080 - 192, 1020) = 888 px.
        val cardWidth = min(resources.displayMetrics.widthPixels - (64 * density).toInt(), maxWidth)

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER
            setBackgroundColor(backdrop)
            val outer = (32 * density).toInt()
            setPadding(outer, outer, outer, outer)
            addView(card, LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        setContentView(root)
        // Starts the bar at 10 percent, matching the progress value set on the bar above.
        setStatus("Preparing share...", 0.1f)


        val intent = intent
        val action = intent?.action
        // Only ACTION_SEND and ACTION_SEND_MULTIPLE are handled; any other intent, or no intent,
        // shows a toast and closes.
        if (intent != null && (action == Intent.ACTION_SEND || action == Intent.ACTION_SEND_MULTIPLE)) {
            // Copying from content URIs and network calls run on the executor because Android
            // forbids network access on the main thread.
            uploadExecutor.execute { handleIncomingShare(intent) }
        } else {
            showToastAndFinish("Nothing to share.")
        }
    }


    /**
     * Runs on the executor thread and touches views only through runOnUiThread; every path ends by
     * scheduling finish().
     */
    private fun handleIncomingShare(intent: Intent) {
        // Text that is blank after trimming becomes null, so it counts as no text.
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotEmpty() }
        // The three lists run in parallel and are indexed together; each readable item adds one
        // entry to all three.
        val cachedFiles = mutableListOf<String>()
        val cachedNames = mutableListOf<String>()
        val cachedMimes = mutableListOf<String?>()
        var unreadableCount = 0


        when (intent.action) {
            Intent.ACTION_SEND_MULTIPLE -> {
                val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                // Only a multiple share counts items that could not be copied; a single share
                // whose copy fails adds nothing and falls through to the empty check.
                uris?.forEach { uri ->
                    val cached = copyUriToCache(uri) ?: run { unreadableCount += 1; return@forEach }
                    cachedFiles.add(cached.first)
                    cachedNames.add(cached.second)
                    // A multiple share takes the MIME type only from the resolver; a null type
                    // later becomes application/octet-stream.
                    cachedMimes.add(contentResolver.getType(uri))
                }
            }
            Intent.ACTION_SEND -> {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (uri != null) {
                    val cached = copyUriToCache(uri)
                    if (cached != null) {
                        cachedFiles.add(cached.first)
                        cachedNames.add(cached.second)
                        cachedMimes.add(contentResolver.getType(uri) ?: intent.type)
                    }
                }
            }
        }

        // Text is uploaded only when no file was copied, so sharing a link with an image uploads
        // just the image.
        val hasText = !sharedText.isNullOrEmpty() && cachedFiles.isEmpty()
        val textToShare = if (hasText) sharedText else null

        // This also covers a multiple share in which every item was unreadable, provided it
        // carried no text.
        if (textToShare.isNullOrEmpty() && cachedFiles.isEmpty()) {
            ShareStore.notifyUploadProblem(this, ShareProblem.UNREADABLE, null)
            runOnUiThread {
                setStatus("Nothing to share.", 0.2f)
                showToastAndFinish("Nothing to share.")
            }
            return
        }

        // Reject oversized files early
        val tooBigIndex = cachedFiles.indexOfFirst { path ->
            File(path).length() > MAX_FILE_BYTES
        }
        // The size is reported in whole MB by integer division, so 80,000,000 bytes becomes 76.
        if (tooBigIndex >= 0) {
            val size = File(cachedFiles[tooBigIndex]).length() / (1024 * 1024)
            val name = cachedNames.getOrNull(tooBigIndex) ?: File(cachedFiles[tooBigIndex]).name
            ShareStore.notifyUploadProblem(this, ShareProblem.TOO_LARGE, name)
            // One oversized file rejects the whole share, so the cached copies of every item are
            // deleted, not just the large one.
            cachedFiles.forEach { File(it).delete() }
            runOnUiThread { showFileSizeError(size) }
            return
        }

        runOnUiThread { setStatus("Uploading...", 0.3f) }
        val appContext = applicationContext
        // File items get this id with "-index" appended, for example base-0 and base-1, while text
        // uses the base id unchanged.
        val clientIdBase = UUID.randomUUID().toString()
        val api = ClipApi(appContext, 15)
        // Shows a status message and progress fraction on the UI thread
        val reportProgress: (Float, String) -> Unit = { fraction, message ->
            runOnUiThread { setStatus(message, fraction) }
        }
        api.refresh()
        // The token is checked once before any upload, and it is read again before each request
        // below.
        val token = ShareStore.getAccessToken(appContext)
        if (token.isNullOrEmpty()) {
            ShareStore.appendDebugLog(appContext, "No shared access token; cannot upload")
            val problem = ShareProblem.SIGNED_OUT
            val msg = problem.message
            ShareStore.notifyUploadProblem(this, problem, null)
            cachedFiles.forEach { File(it).delete() }
            runOnUiThread { setStatus(msg, 1f); showToastAndFinish(msg) }
            return
        }

        // Items of a multiple share that could not be read count as failed, and as the first
        // problem, since they failed before any upload.
        var uploadedCount = 0
        var failedCount = unreadableCount
        var firstProblem: ShareProblem? = if (unreadableCount > 0) ShareProblem.UNREADABLE else null
        var firstFailedName: String? = null
        if (cachedFiles.isNotEmpty()) {
            val total = cachedFiles.size
            // Each file is uploaded in its own request, in the order the items were received.
            cachedFiles.forEachIndexed { index, path ->
                val name = (cachedNames.getOrNull(index) ?: File(path).name).ifEmpty { "upload" }
                val mime = cachedMimes.getOrNull(index) ?: "application/octet-stream"
                val clientId = "$clientIdBase-$index"
                // The fraction is taken before each upload, so three files report 0, 0.33 and
                // 0.67, and the final report sets 1.
                reportProgress(index.toFloat() / maxOf(total, 1), "Uploading $name...")
                // The client id is recorded before the request, so it is stored even when the
                // upload fails.
                ShareStore.addUploadedId(appContext, clientId)
                api.refresh()
                val authToken = ShareStore.getAccessToken(api.context) ?: ""
                // An empty token marks the item SIGNED_OUT without making any network call.
                val success = if (authToken.isEmpty()) {
                    api.problem = ShareProblem.SIGNED_OUT
                    false
                } else {
                    val file = File(path)
                    if (!file.exists() || !file.isFile) {
                        ShareStore.appendDebugLog(appContext, "File missing for upload: $path")
                        api.problem = ShareProblem.UNREADABLE
                        false
                    } else {
                        // Each request gets a fresh random boundary, which keeps it from matching
                        // bytes inside the file.
                        val boundary = "Boundary-" + UUID.randomUUID()
                        try {
                            val url = URL(ClipApi.baseUrl() + "/app/copy")
                            val conn = (url.openConnection() as HttpURLConnection).apply {
                                requestMethod = "POST"
                                connectTimeout = 30000
                                // The read timeout is five minutes for files, compared with one
                                // minute for text.
                                readTimeout = 300000
                                doOutput = true
                                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                                setRequestProperty("Accept", "application/json")
                                setRequestProperty("Authorization", "Bearer ${ClipApi.formatBearerToken(authToken)}")
                            }
                            // Closing the stream through use ends the request body before the
                            // response code is read.
                            BufferedOutputStream(conn.outputStream).use { out ->
                                ClipApi.writeMultipart(out, boundary, clientId, name, mime, file)
                            }
                            val code = conn.responseCode
                            // errorStream can be null, and in that case the body becomes an empty
                            // string.
                            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                            conn.disconnect()
                            ShareStore.appendDebugLog(appContext, "File upload status=$code file=$name")
                            if (code in 200..299) {
                                // The response id is optional; a body that is missing, not JSON or
                                // has an empty id is ignored, and the upload still counts as
                                // successful.
                                val newId = try { JSONObject(body).optString("id").takeIf { it.isNotEmpty() } } catch (e: Exception) { null }
                                if (newId != null) ShareStore.addUploadedId(appContext, newId)
                                true
                            } else {
                                api.problem = ProblemMapper.fromStatusCode(code)
                                false
                            }
                        } catch (e: Exception) {
                            ShareStore.appendDebugLog(appContext, "File upload error: ${e.message}")
                            // Any IOException, including timeouts and failed connections, is
                            // reported as OFFLINE, and all other exceptions as FAILED.
                            api.problem = if (e is java.io.IOException) ShareProblem.OFFLINE else ShareProblem.FAILED
                            false
                        }
                    }
                }
                // The cached copy is deleted whether the upload succeeded or not.
                File(path).delete()
                if (success) {
                    uploadedCount += 1
                } else {
                    failedCount += 1
                    // Only the earliest failure sets the problem and name; if unreadable items
                    // were counted earlier, firstProblem is already UNREADABLE, so no failed name
                    // is kept.
                    if (firstProblem == null) {
                        firstProblem = api.problem ?: ShareProblem.FAILED
                        firstFailedName = name
                    }
                }
            }
        } else if (textToShare.isNullOrBlank()) {
            val problem = ShareProblem.UNREADABLE
            val msg = problem.message
            ShareStore.notifyUploadProblem(this, problem, null)
            runOnUiThread { setStatus(msg, 1f); showToastAndFinish(msg) }
            return
        } else {
            // The text path sends a single JSON body with the trimmed text and the base client id.
            reportProgress(0.2f, "Uploading text...")
            ShareStore.addUploadedId(appContext, clientIdBase)
            val text = textToShare.trim()
            api.refresh()
            val authToken = ShareStore.getAccessToken(appContext) ?: ""
            val success = if (authToken.isEmpty()) {
                api.problem = ShareProblem.SIGNED_OUT
                false
            } else {
                try {
                    val url = URL(ClipApi.baseUrl() + "/app/copy")
                    val conn = (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        connectTimeout = 30000
                        readTimeout = 60000
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("Authorization", "Bearer ${ClipApi.formatBearerToken(authToken)}")
                    }
                    val json = JSONObject().put("text", text).put("clientId", clientIdBase).toString()
                    conn.outputStream.use { os: OutputStream -> os.write(json.toByteArray(StandardCharsets.UTF_8)) }
                    val code = conn.responseCode
                    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                    val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                    conn.disconnect()
                    ShareStore.appendDebugLog(appContext, "Text upload status=$code")
                    if (code in 200..299) {
                        val newId = try { JSONObject(body).optString("id").takeIf { it.isNotEmpty() } } catch (e: Exception) { null }
                        if (newId != null) ShareStore.addUploadedId(appContext, newId)
                        // For text, the success count is raised here inside the try, whereas the
                        // file loop raises it after the request.
                        uploadedCount += 1
                        true
                    } else {
                        api.problem = ProblemMapper.fromStatusCode(code)
                        false
                    }
                } catch (e: Exception) {
                    ShareStore.appendDebugLog(appContext, "Text upload error: ${e.message}")
                    api.problem = if (e is java.io.IOException) ShareProblem.OFFLINE else ShareProblem.FAILED
                    false
                }
            }
            // A failed text upload adds one to failedCount and records the problem from the api,
            // or FAILED if none was set.
            if (!success) {
                failedCount += 1
                firstProblem = api.problem ?: ShareProblem.FAILED
            }
        }

        // For example, 2 uploaded and 0 failed gives "2 items added to your clipboard.", and 2
        // uploaded with 1 failed gives "Uploaded 2 item(s); 1 failed."
        val finalMsg = when {
            uploadedCount > 0 && failedCount == 0 -> if (uploadedCount == 1) "Added to your clipboard." else "$uploadedCount items added to your clipboard."
            uploadedCount > 0 -> "Uploaded $uploadedCount item(s); $failedCount failed."
            firstProblem != null -> firstProblem?.message ?: "Failed to upload shared content."
            else -> "Failed to upload shared content."
        }
        reportProgress(1f, finalMsg)

        val problemToNotify = firstProblem
        // The problem is reported even after a partial success, together with the name of the
        // first failed file when one was recorded.
        if (problemToNotify != null) {
            ShareStore.notifyUploadProblem(this, problemToNotify, firstFailedName)
        }
        runOnUiThread {
            setStatus(finalMsg, 1f)
            // The success toast appears only when no problem was recorded; problems are reported
            // only through ShareStore.
            if (firstProblem == null) Toast.makeText(this, finalMsg, Toast.LENGTH_SHORT).show()
            // Closing is delayed by 1.2 seconds so the final status stays visible.
            window.decorView.postDelayed({ finish() }, 1200)
        }
    }

    /**
     * Returns the absolute path of the cached copy and the display name, or null if the content
     * cannot be read or any exception occurs.
     */
    private fun copyUriToCache(uri: Uri): Pair<String, String>? {
        return try {
            // A failed name lookup does not fail the copy; the name falls back to a timestamp.
            val displayName = try {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (idx >= 0) cursor.getString(idx) else null
                    } else null
                }
            } catch (e: Exception) {
                null
            }
            val name = displayName ?: "shared_" + System.currentTimeMillis()

            // Characters outside letters, digits, dot, underscore and hyphen become underscores,
            // so "my photo (1).jpg" becomes "my_photo__1_.jpg".
            val safeName = name.replace("[^A-Za-z0-9._-]".toRegex(), "_")
            // A random part keeps two items with the same name, or two nameless items in the
            // same millisecond, in separate copies.
            val out = File(cacheDir, "incoming_share_${UUID.randomUUID()}_$safeName")
            // A null stream from the resolver means the content cannot be read, so null is
            // returned and the caller skips the item; a multiple share counts it as failed.
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(out).use { output ->
                    input.copyTo(output)
                }
            } ?: return null
            // The unsanitised display name is returned, and the caller uses it as the upload file
            // name.
            Pair(out.absolutePath, name)
        } catch (e: Exception) {
            // Any exception, including a failed copy, is logged, and null is returned.
            ShareStore.appendDebugLog(this, "copyUriToCache failed: ${e.message}")
            null
        }
    }

    /**
     * Receives the size already truncated to whole MB; closing waits 2 seconds, longer than the
     * other paths, to suit the long toast.
     */
    private fun showFileSizeError(sizeMb: Long) {
        setStatus("File $sizeMb MB exceeds 75 MB limit.", 1f)
        Toast.makeText(
            this, "File $sizeMb MB exceeds 75 MB limit. Please choose a smaller file.",
            Toast.LENGTH_LONG
        ).show()
        window.decorView.postDelayed({ finish() }, 2000)
    }

    /**
     * Touches views and shows a toast, so it must run on the main thread; background callers wrap
     * it in runOnUiThread.
     */
    fun showToastAndFinish(message: String) {
        setStatus(message, 1f)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        window.decorView.postDelayed({ finish() }, 1200)
    }

    /**
     * The fraction is clamped to the range 0 to 1 and then scaled to the bar's maximum of 100, so
     * 0.3 gives 30 and 1.5 gives 100.
     */
    fun setStatus(message: String, progress: Float) {
        statusLabel.text = message
        val clamped = progress.coerceIn(0f, 1f)
        progressBar.progress = (clamped * 100).toInt()
    }

    override fun onDestroy() {
        // shutdownNow drops any queued task and interrupts the worker thread when the activity is
        // destroyed.
        uploadExecutor.shutdownNow()
        super.onDestroy()
    }
}
