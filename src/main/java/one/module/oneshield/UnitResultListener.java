package one.module.oneshield;

import kotlin.Unit;

import one.module.oneshield.face.ResultListener;

import org.jetbrains.annotations.NotNull;

/**
 * Một ResultListener bỏ qua kết quả trả về (Unit).
 */
public final class UnitResultListener implements ResultListener<Unit> {
    /**
     * Unit carries no data, so there is nothing to act on.
     */
    @Override
    public void onResult(@NotNull Object result) {
        // no-op
    }
}
