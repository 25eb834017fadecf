/*
 * Production SdkConfig: four values come from the shared native Config singleton with isProd set
 * to true, while the key and checksum are constant literals.
 */
package one.module.oneshield.utils;

import org.jetbrains.annotations.NotNull;

public final class ProdConfig implements SdkConfig {

  @Override
  public @NotNull String getUrl() {
    // Each native getter in this class passes true; TestConfig makes the same calls with false.
    return Config.INSTANCE.url(true);
  }

  @Override
  public @NotNull String getConfigDetect() {
    return Config.INSTANCE.configDetect(true);
  }

  @Override
  public @NotNull String getKey() {
    return "YOUR_SECRET_KEY";
  }

  @Override
  public @NotNull String getPublicRsa() {
    return Config.INSTANCE.publicRSA(true);
  }

  @Override
  public @NotNull String getClientCert() {
    return Config.INSTANCE.clientCert(true);
  }

  @Override
  public @NotNull String getChecksum() {
    return "11B853D0ECE7875E04C82B6425D4ABF3CA8145C55D8B15E3803FEA4AA914E36C";
  }
}
