/*
 * Puts plain text on the system clipboard through a ClipboardManager taken from the Application
 * given to init().
 */
package com.talnovex.tljs.utils

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipBoardUtils {
    private lateinit var application: Application

    /**
     * Resolved on the first copy() call; init() must run before that, or reading the lateinit
     * application throws.
     */
    private val clipboardManager: ClipboardManager by lazy {
        application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun init(application: Application) {
        this.application = application
    }

    /**
     * @param label 复制的文本标识符，默认为空
     * @param str String  要复制的内容
     */
    @JvmStatic
    fun copy(label: String = "", str: String) {
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                label,
                str
            )
        )
    }
}
