/*
 * Builds the collaborators a FolioPreviewProvider works with: a memory cache, a disk cache under a
 * private app directory, a remote provider, and prefetchers. The factory holds the shared services
 * it is constructed with and passes them into the objects it creates. Each create call returns a
 * new instance.
 */
package com.jalrevex.elviajero2014.library.preview;

import android.content.Context;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.distribution.DistributionService;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for creating the classes a {@link FolioPreviewProvider} might need in order to operate.
 */
@Singleton
public class FolioPreviewProviderDependencyFactory {

    /**
     * An instance used to persist data on the disk
     */
    @Inject ApplicationOpenHelper _helper;

    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;

    /**
     * Runs before the helper field is injected, so nothing in here may touch it.
     */
    @Inject
    public FolioPreviewProviderDependencyFactory(final SignalFactory signalFactory, final BackgroundExecutor executor, final FileUtils fileUtils, final BitmapFactory bitmapFactory, final StreamFactory streamFactory, final DistributionService distributionService) {
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }

    /**
     * Context.getDir creates the directory if it does not exist yet, so the disk cache gets a
     * directory even on first run.
     */
    private static File getCacheDirectory() {
        final Context context = MainApplication.getAppContext();
        return context.getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }

    /**
     * Must be called only after field injection, since the record manager is built around the
     * helper field.
     */
    public PreviewCache createDiskCache() {
        return new DiskPreviewCache(getCacheDirectory(),
                new DiskPreviewCache.RecordManager(_helper), _fileUtils, _streamFactory, _bitmapFactory, _executor);
    }

    /**
     * Takes no dependencies, unlike the disk cache.
     */
    public PreviewCache createMemoryCache() {
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider() {
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }

    /**
     * The caller supplies the cache, widths, folios and orientation; the signal factory and
     * executor are added from this factory's own fields.
     */
    public PreviewPrefetcher createPreviewPrefetcher(final PreviewCache cache, final FolioPreviewProvider provider, final PreviewLoadPriority.PreviewLoadPriorityGenerator loadReason, final int portraitWidth, final int landscapeWidth, final List<Folio> foliosToCache, final Orientation highPriorityOrientation) {
        return new PreviewPrefetcher(cache, provider, loadReason, portraitWidth, landscapeWidth, foliosToCache, highPriorityOrientation, _signalFactory, _executor);
    }
}
