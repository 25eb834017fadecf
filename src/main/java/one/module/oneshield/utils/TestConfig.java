/*
 * Test counterpart of ProdConfig: the same four native Config getters are called with isProd
 * false, and the key and checksum are constant strings.
 */
package one.module.oneshield.utils;

import org.jetbrains.annotations.NotNull;

public final class TestConfig implements SdkConfig {

  @Override
  public @NotNull String getUrl() {
    return Config.INSTANCE.url(false);
  }

  @Override
  public @NotNull String getConfigDetect() {
    return Config.INSTANCE.configDetect(false);
  }

  @Override
  public @NotNull String getKey() {
    return "YOUR_SECRET_KEY";
  }

  @Override
  public @NotNull String getPublicRsa() {
    return Config.INSTANCE.publicRSA(false);
  }

  @Override
  public @NotNull String getClientCert() {
    return Config.INSTANCE.clientCert(false);
  }

  /**
   * Differs from ProdConfig's checksum both in value and in letter case, since this one is
   * lowercase hex.
   */
  @Override
  public @NotNull String getChecksum() {
    return "8455395e0700dbeb684b5f0d7e6228aa1a7ebba43e6adbf31769c52a59797e9c";
  }
}
