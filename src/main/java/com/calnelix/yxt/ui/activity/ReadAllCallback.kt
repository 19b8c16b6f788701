package com.calnelix.yxt.ui.activity

import app.course.teacher.NotifyListFragment
import com.hjq.http.listener.HttpCallback
import com.calnelix.yxt.http.model.HttpData

class ReadAllCallback(private val activity: MsgActivity) : HttpCallback<HttpData<Boolean>>(activity) {
    /**
     * Once the server has marked every notice read, the notice list (page 0) is refreshed.
     */
    override fun onSucceed(data: HttpData<Boolean>?) {
        (activity.pagerAdapter?.getItem(0) as NotifyListFragment).refresh()
    }
}
