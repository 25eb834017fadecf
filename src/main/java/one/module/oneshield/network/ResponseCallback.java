/*
 * Receives a request's outcome: the OkHttp Response, or the Throwable that ended it.
 */
package one.module.oneshield.network;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public interface ResponseCallback {
    void onResponse(@NotNull Response response);

    void onError(@NotNull Throwable t);
}
