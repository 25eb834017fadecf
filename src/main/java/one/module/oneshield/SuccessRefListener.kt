/*
 * Copies a successful result into the shared ref, using an empty string for null; a failure leaves
 * the ref unchanged.
 */
package one.module.oneshield

import kotlin.jvm.internal.Ref
import one.module.oneshield.face.ResultListener

class SuccessRefListener(private val ref: Ref.ObjectRef<String>) :
    ResultListener<String> {
    override fun onResult(result: Result<String>) {
        if (result.isSuccess) {
            ref.element = result.getOrNull() ?: ""
        }
    }
}
