package com.calnelix.yxt.app

import android.app.Application
import com.hjq.toast.ToastUtils
import com.tencent.mmkv.MMKV

/**
 * desc   : 应用入口: the local store opens at start; the rest is set up once the user has agreed
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        ToastUtils.init(this)
    }

    companion object {
        /**
         * Runs after the user agrees to the agreement (SplashActivity), and at every later start.
         */
        @JvmStatic
        fun setup(application: Application) {
            ToastUtils.init(application)
        }
    }
}
