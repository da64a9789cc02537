/*
 * Fetches paged example sentences and per-category sentence counts for a word, and publishes them
 * through LiveData. loadData remembers the last word and level so next can fetch the following
 * page. The page counter advances only after a non-empty page arrives. netRequest runs each
 * blocking OkHttp call on the IO dispatcher and hands the result or error back in viewModelScope.
 */
package com.talnovex.tljs.module.learning.fragment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.elnenex.http.constant.HttpConstant
import com.talnovex.tljs.RootWordsApp
import com.talnovex.tljs.module.learning.bean.SentencesCountBean
import com.talnovex.tljs.module.learning.helper.DetailRecyclerViewAdapter.DetailRecyclerViewItem
import com.talnovex.tljs.utils.GsonUtils
import com.talnovex.tljs.utils.ToastUtils
import com.zhy.http.okhttp.OkHttpUtils

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class DetailsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each emission pairs the refresh flag with only the page just fetched, not an accumulated
     * list.
     */
    var dataLiveData: MutableLiveData<Pair<Boolean, List<DetailRecyclerViewItem>>> =
        MutableLiveData()

    var countListLiveData: MutableLiveData<List<SentencesCountBean>> = MutableLiveData()

    private val rootApp: RootWordsApp by lazy {
        getApplication<RootWordsApp>()
    }
    private var currentData: Pair<String, String>? = null
    /**
     * Read when the request actually runs, so updatePageNum must advance it before the following
     * call.
     */
    private var page = 1
    private var pageSize = 10
    // True while a page request is out, so a scroll meanwhile does not ask for the same page again.
    private var isLoading = false

    /**
     * A last page shorter than pageSize marks the end: with pageSize 10, a page of 7 stops paging,
     * while 10 lets the call through. Does nothing before the first loadData.
     */
    fun next() {
        if (isLoading) {
            return
        }
        if (dataLiveData.value?.second != null) {
            if (dataLiveData.value!!.second.size < pageSize) {
                return
            }
        }
        currentData?.let {
            loadData(it.first, it.second)
        }
    }

    /**
     * refresh resets paging to page 1 and travels with the result, so the observer can tell a new
     * search from an appended page.
     */
    fun loadData(level: String, word: String, refresh: Boolean = false) {
        if (refresh) {
            page = 1
        }
        currentData = (level to word)
        isLoading = true
        netRequest(block = {
            getSentencesList(word, level)
        }, onSuccess = {
            isLoading = false
            updatePageNum(it)
            dataLiveData.value = (refresh to it)
        },
            onFailed = {
                isLoading = false
                when (it) {
                    is IOException -> {
                        // Only network failures (no connection, timeout, unknown host) show a
                        // toast. All other errors are ignored.
                        ToastUtils.showToast(rootApp, "请检查网络连接")
                    }
                    else -> {
                    }
                }

            })

    }

    /**
     * A malformed body throws a JSONException rather than an IOException, so it reaches onFailed
     * without a toast.
     */
    private fun getSentencesList(word: String, level: String): List<DetailRecyclerViewItem> {
        val response = OkHttpUtils.get().url(HttpConstant.EXAMPLE_SENTENCE_SEARCH).addParams("key", word)
            .addParams("type", level).addParams("page", page.toString())
            .addParams("pageSize", pageSize.toString()).build().execute()
        val bodyStr = response.body()?.string()
        val json = JSONObject(bodyStr)
        val data = json.getString("data")
        return GsonUtils.getPersons(data, DetailRecyclerViewItem::class.java)
    }


    fun getCount(word: String) {
        netRequest(block = { syncGetCount(word) }, onSuccess = {
            countListLiveData.value = it
        }, onFailed = {
            when (it) {
                is IOException -> {
                    ToastUtils.showToast(rootApp, "请检查网络连接")
                }
                else -> {
                }
            }
        })
    }


    @Suppress("RedundantSuspendModifier")
    private suspend fun syncGetCount(word: String): List<SentencesCountBean> {
        val response = OkHttpUtils.get().url(HttpConstant.EXAMPLE_SENTENCE_COUNT).addParams("key", word).build()
            .execute()
        val bodyStr = response.body()!!.string()
        val json = JSONObject(bodyStr)
        return GsonUtils.getPersons(json.getString("data"), SentencesCountBean::class.java)
    }

    /**
     * An empty page leaves the counter unchanged, so the next request asks for the same page
     * again.
     */
    private fun updatePageNum(data: List<*>) {
        if (data.isNotEmpty()) {
            page++
        }
    }

    /**
     * @param block 网络请求block
     * @param onSuccess 请求成功
     * @param onFailed 请求失败
     */
    private fun <R> netRequest(
        block: suspend CoroutineScope.() -> R,
        onSuccess: (R) -> Unit = {},
        onFailed: (Throwable) -> Unit = {}
    ) {
        // viewModelScope cancels the request when the ViewModel is cleared, and its main
        // dispatcher lets the callbacks set LiveData values directly.
        viewModelScope.launch {
            // runCatching turns any exception from the block into a failure result instead of
            // crashing the coroutine.
            val result = runCatching {
                withContext(Dispatchers.IO) { block.invoke(this) }
            }
            result.onSuccess { onSuccess(it) }
            result.onFailure { onFailed(it) }
        }
    }

}
