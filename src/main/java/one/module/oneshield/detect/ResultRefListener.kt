package one.module.oneshield.detect

import kotlin.jvm.internal.Ref
import one.module.oneshield.face.ResultListener

 /**
  * Writes only on success. A null success value is stored as "". A failure leaves the ref
  * unchanged.
  */
 class ResultRefListener(private val result: Ref.ObjectRef<String>) : ResultListener<String> {
    override fun onResult(value: Result<String>) {
        if (value.isSuccess) {
            result.element = value.getOrNull() ?: ""
        }
    }
}
