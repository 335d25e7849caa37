package com.obmeno.tv.ui.home

import com.obmeno.tv.R
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.ChannelCatalogHolder

// Garante o catálogo carregado e o aplica; sem catálogo, avisa só quando a carga estava visível.
internal suspend fun HomeActivity.loadCatalog(showLoading: Boolean) {
        CatalogWarmer.ensureLoaded()
        // The loading view is hidden before the result is checked, so it goes away whether the
        // load succeeded or failed.
        if (showLoading) setLoading(false)
        val result = ChannelCatalogHolder.catalog
        if (result != null) {
            applyCatalog(result)
        } else if (showLoading) {
            showBanner(getString(R.string.catalog_load_failed))
        }
    }
