/*
 * Encrypts a plain string and hands the resulting string to the given ResultListener.
 */
package one.module.oneshield.storage.encrypt;

import one.module.oneshield.face.ResultListener;

import org.jetbrains.annotations.NotNull;

public interface Encryptor {
    void encrypt(@NotNull String plain, @NotNull ResultListener<String> out);
}
