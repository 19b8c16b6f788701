package com.calnelix.yxt.ui.activity

import callback.ActivityCallback
import com.calnelix.yxt.http.model.HttpData

class ReadAllCallback(activity: MsgActivity) : ActivityCallback<HttpData<Boolean>>(activity) {
    /**
     * The read-all reply is not used, so success needs no follow-up.
     */
    override fun onSucceed(data: HttpData<Boolean>?) {}
}
