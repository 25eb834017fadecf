package one.module.oneshield.storage;

import kotlin.Unit;

import one.module.oneshield.face.ResultListener;

import org.jetbrains.annotations.NotNull;

/**
 * Lớp lưu trữ một model.
 */
public interface DataStore<Model> {
    /** Lưu model */
    void save(Model model, @NotNull ResultListener<Unit> listener);

    /** Nạp model */
    void load(@NotNull ResultListener<Model> listener);
}
