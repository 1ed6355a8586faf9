/*
 * Presenter that loads chat data through Rx Retrofit calls and pushes the results to a ChatView2.
 * The chat data is built from live detail, live config and a chat ticket, each request running on
 * the io scheduler with results on the main thread. start shows loading and fetches the detail; on
 * success it chains refreshList to fetch the config. On failure it shows an error whose retry
 * button re-runs start. cancelRequest posts a chat action and, once that succeeds, chains
 * clearList, which fetches a ticket and shows it as a message.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.view.View
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.chat.ChatConfig
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatPresenter2
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatView2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChatInputPresenter(view: ChatView2) : ChatPresenter2 {
    var apiService = QxtRetrofitManager.getInstance()
    /**
     * This refers to the constructor parameter, because the view property below is assigned only
     * after the init block runs.
     */
    init {
        view.setPresenter(this)
    }
    var view: ChatView2 = view

    override fun start() {
        // Loading is hidden when the request returns or fails. Any ret other than 0 is shown as an
        // error.
        view.showLoading()
        apiService.serverApi.getLiveDetail(AppConstants.DURATION_14)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<ChatDetail> { detail ->
                if (detail.ret == 0) {
                    view.showChatDetail(detail)
                    // The config is requested only after a detail with ret 0 arrives, so detail
                    // and config reach the view in that order.
                    refreshList()
                    view.hideLoading()
                } else {
                    view.hideLoading()
                    // The retry listener shows loading and calls start again, which repeats the
                    // whole detail-then-config chain.
                    view.showError(10, -1,null, View.OnClickListener {
                        view.showLoading()
                        start()
                    })
                }
            }, Consumer<Throwable> { e ->
                view.hideLoading()
                e.printStackTrace()
                view.showError(10, -1,null, View.OnClickListener {
                    view.showLoading()
                    start()
                })
            })
    }

    override fun loadNextPage() {
        // Repeats the detail request without touching the config. A response with a nonzero ret
        // changes nothing on the view.
        apiService.serverApi.getLiveDetail(AppConstants.DURATION_14)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<ChatDetail> { detail ->
                if (detail.ret == 0) {
                    view.showChatDetail(detail)
                    view.hideLoading()
                }
            }, Consumer<Throwable> { e->
                view.hideLoading()
            })
    }

    override fun refreshList() {
        // Only the config is shown on success; a failure is just printed.
        apiService.serverApi.getLiveConfig(AppConstants.DURATION_14)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<ChatConfig> { config ->
                view.showChatConfig(config)
            }, Consumer<Throwable> { e ->
                e.printStackTrace()
            })

    }

    override fun clearList() {
        apiService.serverApi.getChatTicket()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<JsonObject> { result ->
                if (result.get("ret").asInt == 0) {
                    // Expects a body shaped like {"ret":0,"data":{"ticket":"..."}}, and the ticket
                    // string is shown as the view message.
                    val ticket = result.get("data").asJsonObject.get("ticket").asString
                    view.showMessage(ticket)
                    view.showError3()
                }
            }, Consumer<Throwable> {
                e->
                view.showLoading2()
            })
    }

    override fun cancelRequest() {
        apiService
            .serverApi
            .postChatAction(AppConstants.DURATION_14, 18)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseBean> { data ->
                clearList()
                view.showError3()
            }, Consumer<Throwable> { e ->
                view.showLoading2()
            })
    }
}
