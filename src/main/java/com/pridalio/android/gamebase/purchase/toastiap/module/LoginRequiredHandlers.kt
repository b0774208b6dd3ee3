/*
 * Button handlers for the login-required dialog. Both dismiss it; the retry handler also logs that
 * the user should log in and query again, without repeating the query itself.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.content.DialogInterface
import com.cynovio.android.iap.IapLog

/** Closes the login-required dialog shown after a purchase. */
class LoginRequiredHandler : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/** Closes the login-required dialog shown after a query; the query is to be made again. */
class LoginRequiredRetryHandler : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        IapLog.i("LoginRequiredRetryHandler", "Log in to ONE store, then query again.")
        dialog.dismiss()
    }
}
