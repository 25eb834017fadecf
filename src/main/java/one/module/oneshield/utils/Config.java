package one.module.oneshield.utils;

import org.jetbrains.annotations.NotNull;

/**
 * Nơi cấu hình; các giá trị được cung cấp bởi thư viện native.
 */
public final class Config {

  /**
   * Single shared instance; the native library must be loaded first, or every call throws
   * UnsatisfiedLinkError.
   */
  @NotNull
  public static final Config INSTANCE = new Config();
  @NotNull
  public final native String clientCert(boolean isProd);
  @NotNull
  public final native String publicRSA(boolean isProd);
  @NotNull
  public final native String configDetect(boolean isProd);
  @NotNull
  public final native String url(boolean isProd);
  @NotNull
  public final native String pathCallbackHarmful();
  @NotNull
  public final native String pathDeviceProfile();

}
