/*
 * Stores a successful string result into a shared Ref; a null success becomes empty, and failures
 * leave it unchanged.
 */
package one.module.oneshield.detect

import kotlin.jvm.internal.Ref
import one.module.oneshield.face.ResultListener

 class ResultRefListener(private val ref: Ref.ObjectRef<String>) : ResultListener<String> {
    override fun onResult(result: Result<String>) {
        if (result.isSuccess) {
            ref.element = result.getOrNull() ?: ""
        }
    }
}
