package one.module.oneshield.detect.model;

import org.jetbrains.annotations.Nullable;

/**
 * Bản ghi dò/hook: nguồn, tên, giá trị, chi tiết, thông điệp, thời gian.
 */
public final class DetectRecord {
  @Nullable
  public String source;
  @Nullable
  public String name;
  @Nullable
  public String value;
  @Nullable
  public String detail;
  @Nullable
  public String message;
  /**
   * Stays zero until set; unlike the string fields, it is never null.
   */
  public long timestamp;
}
