/*
 * Hands out PreviewCachingStrategy objects built for a given CoverGridView, each sharing the one
 * field-injected FolioPreviewProvider that this singleton factory holds.
 */
package com.jalrevex.elviajero2014.library;

import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

    @Inject FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {
    }

    public PreviewCachingStrategy create(CoverGridView gridView) {
        return new PreviewCachingStrategy(gridView, _folioPreviewProvider);
    }
}
