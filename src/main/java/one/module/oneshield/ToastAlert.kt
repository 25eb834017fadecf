/*
 * Each call to show displays a short toast reading "Alert " followed by the message.
 */
package one.module.oneshield

import android.content.Context
import android.widget.Toast

class ToastAlert(
    private val context: Context,
    private val message: String,
) {
    fun show() {
        Toast
            .makeText(context, "Alert $message", Toast.LENGTH_SHORT)
            .show()
    }
}
