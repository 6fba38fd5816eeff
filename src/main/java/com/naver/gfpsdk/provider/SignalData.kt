package com.naver.gfpsdk.provider

import android.content.Context
import model.AdResponse.ProviderData

/**
 * @property context [Context]
 * @property provider [ProviderData]
 */
data class SignalData(
    val context: Context,
    val provider: ProviderData,
)
