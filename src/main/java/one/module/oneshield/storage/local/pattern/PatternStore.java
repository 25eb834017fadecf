/*
 * Keeps pattern strings keyed by mode; get takes a fallback string alongside the mode.
 */
package one.module.oneshield.storage.local.pattern;

import org.jetbrains.annotations.NotNull;

public interface PatternStore {
    void put(@NotNull String mode, @NotNull String pattern);

    @NotNull String get(@NotNull String mode, @NotNull String fallback);
}
