package one.module.oneshield.utils;

import org.jetbrains.annotations.NotNull;

/**
 * The server URL, asset names, key and checksum that one environment (ProdConfig, TestConfig) uses.
 */
public interface SdkConfig {
    @NotNull String getUrl();

    @NotNull String getConfigDetect();

    @NotNull String getKey();

    @NotNull String getPublicRsa();

    @NotNull String getClientCert();

    @NotNull String getChecksum();
}
