/*
 * Holds configuration that Gson maps from the JSON keys named in each annotation; resources and
 * the callback endpoint are declared non-null, while the five action strings may be null.
 */
package one.module.oneshield.detect

import com.google.gson.annotations.SerializedName

data class DataConfig(
    @SerializedName("resources")
    val resources: ResourceConfig,
    @SerializedName("endpoint_callback")
    val endpoint_callback: String,
    @SerializedName("app_intergrity_action")
    val appIntegrityAction: String?,
    @SerializedName("anti_rooted_action")
    val antiRootedAction: String?,
    @SerializedName("anti_debug_action")
    val antiDebugAction: String?,
    @SerializedName("anti_hook_action")
    val antiHookAction: String?,
    @SerializedName("anti_tamper_action")
    val antiTamperAction: String?

    )
