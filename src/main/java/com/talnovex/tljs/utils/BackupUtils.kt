/*
 * Copies the LitePal database file to and from the app's external "backup" directory, and
 * downloads backup files from a URL into that directory. backup() writes a copy with the same name
 * as the database file, and backUpFile(), backupFileExists() and getBackupFileMd5() all point at
 * that copy. restore() closes the database, then copies a chosen file over the live database file.
 * downBackupFile() saves each download under a new timestamp name and gives the saved path to its
 * done callback; a caller can then pass that path to restore().
 */
package com.talnovex.tljs.utils

import android.content.Context
import com.talnovex.tljs.http.HttpUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.litepal.LitePal

object BackupUtils {

    /**
     * Returns at once, because the download runs in a GlobalScope coroutine on Dispatchers.IO. So
     * done and failed are called on a background thread, not on the caller's thread, and only an
     * IOException reaches failed.
     */
    @JvmStatic
    fun downBackupFile(
        context: Context,
        url: String,
        done: (path: String) -> Unit = {},
        failed: (Exception) -> Unit = {}
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val file = context.getExternalFilesDir("backup")
                val request = Request.Builder()
                    .url(url)
                    .build()
                val response = HttpUtils.getOkHttpClient().newCall(request).execute()
                // An error status is a failure, not a file to restore from.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("请求异常：" + response.code())
                }
                // If the body is null, neither callback is called.
                response.body()?.run {
                    val inputStream = this.byteStream()
                    // The name is the current time in milliseconds, so each download gets its own
                    // file and does not overwrite the copy that backup() writes.
                    val saveFile = File(file, System.currentTimeMillis().toString())
                    val fileOutputStream = FileOutputStream(saveFile)
                    val buffer = ByteArray(1024)
                    var len: Int
                    // -1 marks end of stream.
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        fileOutputStream.write(buffer, 0, len)
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    inputStream.close()
                    done(saveFile.absolutePath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                failed(e)
            }
        }
    }

    /**
     * Blocks the calling thread for the whole copy, unlike downBackupFile and backup, which move
     * their work to Dispatchers.IO.
     */
    @JvmStatic
    fun restore(context: Context, path: String) {
        val backupDatabase = File(path)
        // getDatabase() reopens a closed database, so it is closed again before its file is replaced.
        val originDatabase = File(LitePal.getDatabase().apply { close() }.path)
        // Overwrites the live database file in place. The backup is opened first, so a missing one
        // leaves the database untouched; an IOException is passed on to the caller.
        try {
            val fileInputStream = FileInputStream(backupDatabase)
            val fileOutputStream = FileOutputStream(originDatabase)
            val buffer = ByteArray(1024)
            var len: Int
            //这里读取了一次
            while (fileInputStream.read(buffer).also { len = it } != -1) {
                //这里写了一次
                fileOutputStream.write(buffer, 0, len)
            }
            fileOutputStream.flush()
            fileOutputStream.close()
            fileInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Suspends while the live database is copied on Dispatchers.IO. It returns true only when the
     * whole copy finished and false on any IOException, and it overwrites any earlier backup with
     * the same name.
     */
    @JvmStatic
    suspend fun backup(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val originDatabase = File(LitePal.getDatabase().path)
            val file = context.getExternalFilesDir("backup")
            val backupDatabase = File(file, originDatabase.name)
            var copied = false
            try {
                val fileOutputStream = FileOutputStream(backupDatabase)
                val fileInputStream = FileInputStream(originDatabase)
                val buffer = ByteArray(1024)
                var len: Int
                //这里读取了一次
                while (fileInputStream.read(buffer).also { len = it } != -1) {
                    //这里写了一次
                    fileOutputStream.write(buffer, 0, len)
                }
                fileOutputStream.flush()
                fileOutputStream.close()
                fileInputStream.close()
                copied = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            copied
        }
    }

    /**
     * This is the same path that backup() writes to; it is only built here, not created, so the
     * file may not exist yet.
     */
    @JvmStatic
    fun backUpFile(context: Context): File {
        val originDatabase = File(LitePal.getDatabase().path)
        val file = context.getExternalFilesDir("backup")
        return File(file, originDatabase.name)
    }

    @JvmStatic
    fun backupFileExists(context: Context): Boolean = backUpFile(context).exists()

    /**
     * Hashes the backup path with the same FileUtils.getMD5 that getDataBaseFileMd5 uses for the
     * live database, so the two results can be compared.
     */
    @JvmStatic
    fun getBackupFileMd5(context: Context): String = FileUtils.getMD5(backUpFile(context).absolutePath)

    @JvmStatic
    fun getDataBaseFileMd5(): String = FileUtils.getMD5(LitePal.getDatabase().path)
}
