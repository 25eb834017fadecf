package one.module.oneshield.network;

import org.jetbrains.annotations.NotNull;

/**
 * Each call posts a JSON body to one of the server's paths and hands the outcome to the
 * ResponseCallback.
 */
public interface RequestCallback {
    void postDeviceProfile(
            @NotNull String bodyPayload,
            @NotNull ResponseCallback callback
    );

    void postHarmfulCallback(
            @NotNull String bodyPayload,
            @NotNull ResponseCallback callback
    );
}
