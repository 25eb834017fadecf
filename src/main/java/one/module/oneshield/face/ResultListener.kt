package one.module.oneshield.face

/**
 * Receives the outcome of an asynchronous SDK call: a success value or the failure's exception.
 */
interface ResultListener<T> {
    fun onResult(result: Result<T>)
}
