// Stand-in for the token SDK's bridge (not served), written for this project.
package com.datavisor.vangogh.bridge;

/** Stand-in for the bridge's string conversion: returns its argument unchanged. */
public class crypto {

    public static String convert(String text) {
        return text;
    }
}
