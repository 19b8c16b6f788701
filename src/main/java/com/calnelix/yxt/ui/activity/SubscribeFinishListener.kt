/*
 * Finishes the scan activity once the subscribe sign-in result dialog is confirmed.
 */
package com.calnelix.yxt.ui.activity

import app.base.BaseDialog
import app.dialogs.HintDialog

class SubscribeFinishListener(private val activity: ScanHwActivity) :
    HintDialog.Listener{
    override fun onConfirm(dialog: BaseDialog?) {
        activity.finish()
    }
}
