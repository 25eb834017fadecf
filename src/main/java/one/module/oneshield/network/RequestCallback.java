package one.module.oneshield.network;

import org.jetbrains.annotations.NotNull;

/**
 * Both outcomes pass a payload together with the ResponseCallback that receives the result.
 */
public interface RequestCallback {
    void onSuccess(
            @NotNull String bodyPayload,
            @NotNull ResponseCallback onResponse
    );

    void onFailure(
            @NotNull String errorPayload,
            @NotNull ResponseCallback onError
    );
}
