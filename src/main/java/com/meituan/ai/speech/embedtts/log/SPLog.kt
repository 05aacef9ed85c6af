/*
 * Process-wide logger whose output is gated by a numeric level registered per client id.
 * appendLevel stores a level, updateCurrentLevel copies one into currentLevel, and d, w and e
 * compare currentLevel with fixed thresholds before logging to Logcat and passing the line to
 * writeFile. Lines reach disk only when saveFile is true and storage permission is held, so
 * applicationContext and path must be set before logging with saveFile on.
 */
package com.meituan.ai.speech.embedtts.log

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.Keep
import android.util.Log
import com.meituan.ai.speech.embedtts.utils.hasPermissions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.io.appendText

/**
 * 提供日志管理功能
 */
@Keep
object SPLog {

    private val levels = HashMap<String, Int>()

    const val LEVEL_NONE = 0
    const val LEVEL_ERROR = 1

    const val LEVEL_WARN = 2
    const val LEVEL_DEBUG = 3

    /**
     * Starts at LEVEL_NONE, so nothing is logged until updateCurrentLevel selects a registered
     * level.
     */
    var currentLevel = LEVEL_NONE

    var saveFile = false
    lateinit var applicationContext: Context
    lateinit var path: String

    fun appendLevel(clientId: String, level: Int) {
        // Only 0 to 3 are accepted; a repeated client id overwrites its earlier level.
        if (level > LEVEL_DEBUG || level < LEVEL_NONE) {
            throw RuntimeException("请设置正确的错误级别")
        }
        levels[clientId] = level
    }

    fun updateCurrentLevel(clientId: String) {
        // An unregistered client id falls back to LEVEL_NONE, which silences d, w and e.
        currentLevel = levels[clientId] ?: LEVEL_NONE
    }

    fun d(tag: String, content: String) {
        if (isDebug) {
            Log.d("[$tag]", content)
            writeFile("[DEBUG]\t" + tag + ", " + content + "\n")
        }
    }

    fun e(tag: String, content: String) {
        if (currentLevel > LEVEL_NONE) {
            Log.e("[$tag]", content)
            writeFile("[ERROR]\t" + tag + ", " + content + "\n")
        }
    }

    fun w(tag: String, content: String) {
        // Warnings need level 2 or 3; errors need 1 or more, and debug lines only 3.
        if (currentLevel > LEVEL_ERROR) {
            Log.w("[$tag]", content)
            writeFile("[WARN]\t" + tag + ", " + content + "\n")
        }
    }

    fun canWriteLog(): Boolean {
        return saveFile && hasPermissions(applicationContext, permission.WRITE_EXTERNAL_STORAGE)
    }

    @SuppressLint("SimpleDateFormat")
    private fun writeFile(content: String) {
        if (canWriteLog()) {
            try {
                val now = Date()
                val dir = File(path)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // One file per day, named in yyyy-MM-dd form with a .txt suffix, so later calls on
                // the same day append to it.
                val fileName = SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt"
                val file = File(dir, fileName)
                if (!file.exists()) {
                    file.createNewFile()
                }
                if (file.exists()) {
                    file.appendText(SimpleDateFormat("hh:mm:ss").format(now) + "\t" + content)
                }
            } catch (e: Exception) {
                // Exceptions from creating or writing the file are printed here and not passed on
                // to the caller.
                e.printStackTrace()
            }

        }
    }

    val isDebug: Boolean
        get() = currentLevel == LEVEL_DEBUG

}
