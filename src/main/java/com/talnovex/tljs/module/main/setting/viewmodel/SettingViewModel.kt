/*
 * Runs the settings screen's cloud backup, restore and user-refresh actions, and reports their
 * results through LiveData fields that the screen observes. Backup and restore both start with
 * HttpUtils.backupInfoGet and compare the server's fileMd5 with the local database MD5. They ask
 * for confirmation in an AlertDialog only when the two differ. Backup writes a local copy, uploads
 * it, then registers the returned value and the MD5 with HttpUtils.backup. Restore downloads the
 * copy, closes the LitePal database, replaces it and asks the user to exit the process.
 */
package com.talnovex.tljs.module.main.setting.viewmodel

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.elnenex.backup.BackupUpload
import com.elnenex.http.bean.BackupBean
import com.talnovex.tljs.BuildConfig
import com.talnovex.tljs.base.User
import com.talnovex.tljs.http.HttpUtils
import com.talnovex.tljs.livedata.SingleLiveEvent
import com.talnovex.tljs.manager.UserManager
import com.talnovex.tljs.module.login.bean.UserBean
import com.talnovex.tljs.utils.BackupUtils
import com.talnovex.tljs.utils.FileUtils
import com.talnovex.tljs.utils.GsonUtils
import com.talnovex.tljs.utils.ToastUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call

import org.litepal.LitePal

import kotlin.system.exitProcess

class SettingViewModel(private val mApplication: Application) : AndroidViewModel(mApplication) {

    /**
     * SimpleDateFormat treats only ASCII letters as pattern letters, so the non-ASCII label and
     * colon at the front are copied into every formatted value unchanged.
     */
    private val backUpDateFormat = SimpleDateFormat(
        "备份时间: yyyy-MM-dd HH:mm",
        Locale.getDefault()
    )

    /**
     * Holds an empty string when logged out or for codes other than 200 and 201; for 201 the raw
     * response body is shown as it is.
     */
    val backUpDateText = MutableLiveData<String>()
    val updateUserData = MutableLiveData<Unit>()
    /**
     * Set to true when a backup or restore flow starts and back to false on its exits; main-thread
     * steps use value, callbacks use postValue.
     */
    val loadingDialogLiveData = SingleLiveEvent<Boolean>()
    /**
     * Fired only by getUserInfo when the server answers 501.
     */
    val logoutEvent = SingleLiveEvent<Unit>()

    fun initBackupData() {
        // A logged-out user gets no request, only a cleared label.
        if (!UserManager.isLogin()) {
            backUpDateText.value = ""
            return
        }
        HttpUtils.backupInfoGet(object : HttpUtils.OnHttpListener{
            override fun onSuccess(
                call: Int,
                code: Int,
                message: String,
                data: String
            ) {
                if (code == 200) {
                    val bean = Gson().fromJson(data, BackupBean::class.java)
                    // DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds;
                    // any other type of updateTime throws IllegalArgumentException.
                    backUpDateText.value = backUpDateFormat.format(bean.updateTime)
                } else if (code == 201){
                    backUpDateText.value = data
                } else {
                    backUpDateText.value = ""
                }
            }

            // A network failure leaves the current label as it was.
            override fun onFailure(call: Call?, e: Exception) {
                ToastUtils.showToast("请检查网络连接")
            }

        })
    }

    fun backup(fragmentActivity: FragmentActivity) {
        loadingDialogLiveData.value = true
        // The user lookup happens before the request is sent, so a missing user throws instead of
        // calling HttpUtils.
        val user = UserManager.user() ?: throw IllegalStateException("未登录")
        val requestNet = requestNet<BackupBean>({
            // Example: a server fileMd5 equal to the local database MD5 only shows a toast; any
            // other value opens the overwrite confirmation.
            if (it.fileMd5 == BackupUtils.getDataBaseFileMd5()) {
                ToastUtils.showToast("备份数据已是最新版本，无需备份")
            } else {
                backupConfirmDialog(fragmentActivity, user)
            }
            loadingDialogLiveData.value = false
        }, { code, message ->
            loadingDialogLiveData.value = false
            // A 201 reply also leads to the confirmation; every other non-200 code shows the
            // server message.
            if (code == 201) {
                backupConfirmDialog(fragmentActivity, user)
            } else ToastUtils.showToast(message)
        })
        HttpUtils.backupInfoGet(requestNet)
    }

    private fun backupConfirmDialog(fragmentActivity: FragmentActivity, user: User) {
        AlertDialog.Builder(fragmentActivity)
            .setMessage("备份操作将会覆盖云端备份数据，是否继续？")
            .setPositiveButton("是") { _: DialogInterface?, _: Int ->
                viewModelScope.launch(Dispatchers.Main) {
                    backupToCloud(user)
                }
            }
            .setNegativeButton("否", null)
            .create().show()
    }

    private suspend fun backupToCloud(user: User) {
        loadingDialogLiveData.postValue(true)
        // If the local copy cannot be written, the flow ends here with a failure toast and the
        // loading state cleared.
        if (BackupUtils.backup(mApplication)) {
            val file = BackupUtils.backUpFile(mApplication)
            // The MD5 is taken before the upload because the callback deletes the file. Like the
            // copy in BackupUtils.backup, it is read on an IO thread, not the UI thread.
            val md5 = withContext(Dispatchers.IO) { FileUtils.getMD5(file.absolutePath) }
            BackupUpload.upload(user.userId, file.absolutePath) {
                Log.d("backupToCloud", "invoke: $it")
                file.delete()
                // An empty result from the upload means no remote file exists, so nothing is
                // registered with the server.
                if (it.isEmpty()) {
                    ToastUtils.showToast("文件上传失败，请重试")
                    loadingDialogLiveData.postValue(false)
                    return@upload
                }
                val requestNet = requestNet<String>({
                    ToastUtils.showToast(it)
                    // Refreshes the backup-time label so it shows the server's new updateTime.
                    initBackupData()
                    loadingDialogLiveData.postValue(false)
                }, { _, message ->
                    loadingDialogLiveData.postValue(false)
                    ToastUtils.showToast(message)
                })
                // Registering the MD5 lets later backup and restore checks see that the cloud copy
                // matches this database.
                HttpUtils.backup(it, md5, requestNet)
            }
        } else {
            loadingDialogLiveData.postValue(false)
            ToastUtils.showToast("备份失败")
        }
    }

    fun restore(activity: Activity) {
        loadingDialogLiveData.value = true
        val requestNet = requestNet<BackupBean>({
            loadingDialogLiveData.value = false
            if (it.fileMd5 == BackupUtils.getDataBaseFileMd5()) {
                ToastUtils.showToast("数据已是最新版本，无需恢复")
            } else {
                //版本兼容
                if (it.versionCode > BuildConfig.VERSION_CODE) {
                    ToastUtils.showToast("版本不兼容，请更新APP版本后进行该操作")
                } else {
                    if (it.dbVersion > LitePal.getDatabase().version) {
                        ToastUtils.showToast("备份版本不兼容，请更新APP版本后进行该操作")
                    } else {
                        restoreDialog(activity, it)
                    }
                }
            }
        }, { _, message ->
            loadingDialogLiveData.value = false
            ToastUtils.showToast(message)
        })
        HttpUtils.backupInfoGet(requestNet)
    }

    private fun restoreDialog(activity: Activity, backupBean: BackupBean) {
        AlertDialog.Builder(activity)
            .setMessage("恢复操作将会覆盖本地数据，是否继续？")
            .setPositiveButton("是") { _, _ ->
                restoreLogic(activity, backupBean)
            }
            .setNegativeButton("否", null)
            .create().show()
    }

    // Parses the body of a 200 response as T and hands it to block; other codes go to fail
    private inline fun <reified T> requestNet(
        crossinline block: (T) -> Unit,
        crossinline fail: (Int, String) -> Unit = { _, _ -> }
    ): HttpUtils.OnHttpListener {
        return object : HttpUtils.OnHttpListener {
            override fun onSuccess(call: Int, code: Int, message: String, data: String) {
                if (code == 200) {
                    // T comes from the reified type, so each call site picks the parsed type; a
                    // body that fails to parse throws from inside this callback.
                    block(Gson().fromJson(data, T::class.java))
                } else {
                    fail(code, message)
                }
            }

            /**
             * Network failures call neither block nor fail; the toast is shown and the loading
             * dialog that every caller opened is closed.
             */
            override fun onFailure(call: Call?, e: Exception) {
                ToastUtils.showToast("请检查网络连接")
                loadingDialogLiveData.postValue(false)
            }
        }
    }

    fun restoreLogic(activity: Activity, backupBean: BackupBean) {
        loadingDialogLiveData.postValue(true)
        BackupUtils.downBackupFile(mApplication, backupBean.path, {
            loadingDialogLiveData.postValue(false)
            //重启APP，所有值不再持有
            LitePal.getDatabase().close()
            // The success callback's argument is asserted non-null; a null value throws
            // NullPointerException after the database is already closed.
            BackupUtils.restore(mApplication, it!!)
            viewModelScope.launch(Dispatchers.Main) {
                AlertDialog.Builder(activity)
                    .setMessage("恢复完毕, 请在回到桌面后重启APP")
                    .setCancelable(false)
                    .setPositiveButton("确认") { _, _ ->
                        //退出APP
                        exitProcess(0)
                    }.create().show()
            }
        },{
            loadingDialogLiveData.postValue(false)
            // The failure toast is launched on Main, like the completion dialog in the success
            // path.
            viewModelScope.launch(Dispatchers.Main) {
                ToastUtils.showToast("恢复发生异常")
            }
        })
    }

    fun getUserInfo() {
        val user = UserManager.user()?:return
        HttpUtils.getUserInfo(user.userId,object : HttpUtils.OnHttpListener{
            override fun onSuccess(call: Int, code: Int, message: String, data: String) {
                when (code){
                    200 -> {
                        // A 200 reply replaces the stored user with appUser, and updateUserData
                        // tells the screen to redraw from UserManager.
                        val person = GsonUtils.getPerson(data, UserBean::class.java) as UserBean
                        UserManager.saveUser(person.appUser)
                        updateUserData.value = Unit
                    }
                    501 -> {
                        ToastUtils.showToast(message)
                        // A 501 reply shows the server message and emits logoutEvent for the
                        // screen to handle.
                        logoutEvent.postValue(Unit)
                    }
                    else -> {
                        ToastUtils.showToast(message)
                    }
                }
            }

            // Network failures are ignored here: there is no toast and no state change.
            override fun onFailure(call: Call?, e: Exception) {
            }

        })
    }

}
