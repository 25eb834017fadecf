package one.module.oneshield.detect.model;

import org.jetbrains.annotations.NotNull;

/**
 * Lớp lưu trữ thông tin; mỗi trường mặc định là chuỗi "null".
 */
public final class DetectInfo {
  @NotNull
  public String deviceId = "null";
  @NotNull
  public String brand = "null";
  @NotNull
  public String model = "null";
  @NotNull
  public String osVersion = "null";
  @NotNull
  public String sdkVersion = "null";
  @NotNull
  public String appVersion = "null";
  @NotNull
  public String packageName = "null";
  @NotNull
  public String signature = "null";
  @NotNull
  public String timestamp = "null";
  @NotNull
  public String token = "null";
}
