/*
 * Keeps string key-value pairs as one JSON object in a single file under a hidden directory on
 * external storage. The file is stored as "md5@base64", where the Base64 holds the encrypted,
 * compressed JSON. set reads and decodes the whole object, changes one key and rewrites the entire
 * file. get reads the file and returns one value. read deletes a file that is too large or fails
 * the decode checks, so a corrupt store becomes empty and the next set starts a fresh object.
 */
package com.meituan.android.common.dfingerprint.store

import android.os.Environment
import android.text.TextUtils
import android.util.Base64

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.dfingerprint.utils.ZipUtil
import com.meituan.android.common.dfingerprint.utils.log.DFPLog

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * The cypher must decrypt what it encrypts, otherwise stored files can never be read back.
 */
class DfpFileStore(private val cypher: ICypher, private val fileName: String) {
    private var mStorageRootPath: String? = null

    /**
     * The root path is computed once and cached, with doubled separators collapsed. Creating the
     * directory is attempted on every call, and the mkdirs result is not checked.
     */
    private fun getExternalStoragePath(): String {
        if (mStorageRootPath == null) {
            val externalPath = Environment.getExternalStorageDirectory().absolutePath
            mStorageRootPath = File(externalPath, ".mtdfp").absolutePath.replace("//", "/")
        }
        val file = File(mStorageRootPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return mStorageRootPath ?: (Environment.getExternalStorageDirectory().absolutePath + "/.mtdfp").replace("//", "/")
    }

    /**
     * Pipeline: compress, encrypt, then Base64 with newlines removed, prefixed by its md5 and "@".
     * The hash covers the newline-free text, which is exactly what decode later hashes. Returns
     * null on any failure.
     */
    private fun encode(data: ByteArray): ByteArray? {
        return try {
            val compress = ZipUtil.compress(data) ?: return null
            val encrypt = cypher.encrypt(compress) ?: return null
            val base64 = Base64.encodeToString(encrypt, Base64.DEFAULT) ?: return null
            StringUtils.md5(base64.replace("\n", ""))
                .plus("@")
                .plus(base64)
                .replace("\n", "")
                .toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Valid input holds exactly one "@", so splitting gives two parts, and its first part is 32
     * hex digits equal to the md5 of the second. The equality check is an exact string comparison.
     * A failed check throws, is logged and is rethrown, and read then deletes the file. A null
     * from decryption returns null without deleting.
     */
    private fun decode(data: ByteArray): ByteArray? {
        try {
            return if (!String(data, Charsets.UTF_8).contains("@")) {
                throw RuntimeException()
            } else {
                val list = String(data, Charsets.UTF_8).split("@")
                if (list.size != 2) {
                    throw RuntimeException()
                }
                val md5 = list[0]
                val base64 = list[1]
                if (!StringUtils.isMatch(md5, "[0-9a-fA-F]{32}")) {
                    throw RuntimeException()
                }

                if (StringUtils.md5(base64) != md5) {
                    throw RuntimeException()
                }

                val cypher = Base64.decode(base64, Base64.DEFAULT) ?: return null
                val unzip = this.cypher.decrypt(cypher) ?: return null
                ZipUtil.decompress(unzip)
            }
        } catch (e: Exception) {
            DFPLog.error(e)
            throw e
        }
    }

    /**
     * Returns false on null data, an empty path or name, a failure to create the directory or
     * file, a file that is not writable, an encode failure or a write exception. The file is
     * opened with append=false, so each save replaces the whole content.
     */
    private fun save(fileName: String, data: ByteArray?): Boolean {
        val parent = data ?: return false

        // 判断外存是否准备就绪
        val externalStoragePath = getExternalStoragePath()
        if (TextUtils.isEmpty(externalStoragePath)) return false

        if (TextUtils.isEmpty(fileName)) return false

        val file = File(externalStoragePath, fileName)
        // 如果没有目录的话，需要先创建对应的目录。
        if (!file.parentFile.exists()) {
            try {
                if (!file.parentFile.mkdirs()) {
                    return false
                }
            } catch (e: IOException) {
                return false
            }

        }
        // 如果没有对应的文件，需要先创建
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                return false
            }

        }
        // 如果文件不可写的话，我们也没有办法了
        if (!file.canWrite()) {
            return false
        }
        var out: FileOutputStream? = null
        try {
            val encode = encode(parent) ?: return false
            out = FileOutputStream(file, false)
            out.write(encode)
            out.flush()
            return true
        } catch (e: Exception) {
            return false
        } finally {
            closeQuietly(out)
        }
    }

    private fun read(fileName: String): ByteArray? {
        val dir = getExternalStoragePath()
        if (TextUtils.isEmpty(dir)) {
            return null
        }
        val file = File(dir, fileName)
        if (!file.exists() || !file.canRead()) {
            return null
        }

        // 尺寸超过100K，先把文件删掉。
        if (file.length() > 100 * 1024L) {
            file.delete()
            return null
        }

        val out = ByteArrayOutputStream()
        var input: FileInputStream? = null
        try {
            input = FileInputStream(file)
            val buffer = ByteArray(1024)
            // Reads in 1024-byte chunks until read returns -1 at end of file.
            while (true) {
                val len = input.read(buffer)
                if (len <= 0) {
                    break
                }
                out.write(buffer, 0, len)
            }
            val data = out.toByteArray()
            return decode(data)
        } catch (e: Exception) {
            file.delete()
            return null
        } finally {
            closeQuietly(input)
            closeQuietly(out)
        }
    }

    /**
     * Errors while closing are ignored, so cleanup in finally cannot replace the method's result.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }

    }

    /**
     * key-value形式存储信息。
     */
    @Synchronized
    operator fun set(key: String, value: String): Boolean {
        // Synchronized, so two set calls on one instance cannot interleave their
        // read-modify-write; get is not synchronized. Any exception, such as a stored JSON array
        // failing asJsonObject, returns false.
        try {
            val read = read(fileName)
            val json: JsonElement = if (read != null) {
                JsonParser().parse(String(read)) ?: return false
            } else {
                JsonObject()
            }
            val obj = json.asJsonObject ?: return false
            // Removing the key first places the re-added key at the end of the object's insertion
            // order.
            if (obj.has(key)) {
                obj.remove(key)
            }
            obj.addProperty(key, value)
            return save(this.fileName, obj.toString().toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            return false
        }

    }

    operator fun get(key: String): String? {
        try {
            // Returns null for a missing, oversized or undecodable file, or for an absent key.
            val read = read(fileName) ?: return null
            val json = JsonParser().parse(String(read)) ?: return null
            val obj = json.asJsonObject ?: return null
            if (obj.has(key)) {
                val jsonElement = obj[key]
                // asString throws for a JSON null, object or array value, and the catch turns that
                // into null.
                return jsonElement.asString
            }
            return null
        } catch (e: Exception) {
            return null
        }

    }

}
