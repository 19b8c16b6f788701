package com.calnelix.yxt.ui.activity

import da.d_2
import app.dialogs.HintDialog

/**
 * Confirming the sign-in dialog closes the scan screen without resuming scanning.
 */
class SubscribeFinishListener(private val activity: ScanHwActivity) :
    HintDialog.Listener{
    override fun onConfirm(dialog: d_2?) {
        activity.finish()
    }
}
