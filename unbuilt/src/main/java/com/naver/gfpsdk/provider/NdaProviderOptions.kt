/*
 * Holds the NDA provider options, a theme and an out-stream video cache size in megabytes, built
 * through Builder, and reads the registered options back through instance.
 */
package com.naver.gfpsdk.provider

import ads.ProviderRegistry
import ads.Theme
import ads.ThemeStyle

class NdaProviderOptions(
    val theme: Theme,
    val outStreamVideoCacheSizeMb: Int
) : GfpProviderOptions {

    companion object {
        @JvmStatic
        val instance: NdaProviderOptions
            get() = ProviderRegistry.instance().getOptions(ProviderType.NDA) as NdaProviderOptions
    }

    override val providerType = ProviderType.NDA

    class Builder {

        /**
         * Stays -1 unless setOutStreamVideoCacheSizeMb is called; the theme likewise defaults to
         * ThemeStyle.LIGHT.
         */
        private var outStreamVideoCacheSizeMb: Int = -1
        private var theme: Theme = ThemeStyle.LIGHT

        fun setOutStreamVideoCacheSizeMb(cacheSizeMb: Int): Builder {
            outStreamVideoCacheSizeMb = cacheSizeMb

            return this
        }

        fun setTheme(theme: Theme): Builder {
            this.theme = theme
            return this
        }

        fun build() = NdaProviderOptions(theme, outStreamVideoCacheSizeMb)
    }
}
