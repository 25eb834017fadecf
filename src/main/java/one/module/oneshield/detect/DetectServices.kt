package one.module.oneshield.detect

import android.content.Context
import one.module.oneshield.network.MtlsApiClient
import one.module.oneshield.network.RequestCallback
import one.module.oneshield.utils.SdkConfig

/**
 * apiService defaults to an MtlsApiClient built from this context and config.
 */
internal class DetectServices(
    context: Context,
    val sdkConfig: SdkConfig,
    val apiService: RequestCallback = MtlsApiClient(
        context, sdkConfig
    )
)
