package com.obrirel.fastpay.utils

import android.content.Context
import android.widget.Toast

/**
 * Short toast from any Context: `toast(message)` inside an activity.
 */
fun Context.toast(message: CharSequence?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Short toast with the Context given explicitly: `toast(this, message)`. Both functions would
 * compile to the same static toast(Context, CharSequence), so this one gets its own JVM name.
 */
@JvmName("toastIn")
fun toast(context: Context, message: CharSequence?) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
