/*
 * Holds three strings that Gson fills from the JSON keys signature, client and rsa_public.
 */
package one.module.oneshield.detect

import com.google.gson.annotations.SerializedName

data class ResourceConfig(
    @field:SerializedName("signature") val signature: String,
    @field:SerializedName("client") val client: String,
    @field:SerializedName("rsa_public") val rsa_public: String
)
