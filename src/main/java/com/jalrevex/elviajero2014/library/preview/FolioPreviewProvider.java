package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides preview images for a {@link Folio}.  Responsible for creating,
 * submitting, and maintaining the {@link RequestFuture}s produced.
 * <br><br>
 * Doesn't do the loading directly, but hands each request to the {@link RequestFulfiller} for its
 * {@link PreviewDescriptor}.
 * <br><br>
 * Also runs the prefetchers that cache previews in memory and on disk.
 * @see RequestFuture
 */

@Singleton
public class FolioPreviewProvider {

    private PreviewPrefetcher _memoryCachePrefetcher;
    private PreviewPrefetcher _diskCachePrefetcher;
    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;
    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;
    private Orientation _highPriorityOrientation = null;

    /**
     * Once a fulfiller finishes, we stop listening to it and remove it from our map, so further requests
     * on the same descriptor create a new fulfiller.
     *
     * If the preview matches the current width configuration, it is also cached in memory and/or on disk
     * when its folio is one of the folios configured for that cache.
     */
    private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler =
            new Signal.Handler<RequestFulfiller.Result>() {
                @Override
                public void onDispatch(final RequestFulfiller.Result result) {
                    final RequestFulfiller fulfiller = result.fulfiller;

                    //Don't listen to that fulfiller anymore, it's dead to us.
                    final PreviewDescriptor doneDescriptor = fulfiller.getDescriptor();
                    // Removing the handler while it is being dispatched is done first, so later
                    // dispatches from this fulfiller are ignored.
                    fulfiller.getDoneSignal().remove(this);

                    //Remove the done fulfiller from our map if it is still there.
                    _descriptorToFulfillerMap.remove(doneDescriptor, fulfiller);

                    // A null bitmap means nothing was loaded; nothing is cached and nothing is
                    // retained or released.
                    final RefCountedBitmap bitmap = result.previewBitmap;
                    if (bitmap != null) {
                        //Retain the bitmap so it is not recycled while it is handed to the caches.
                        bitmap.retain();

                        // Holds the provider lock so the widths and folio lists cannot change
                        // between the configuration check and the cache calls.
                        synchronized (FolioPreviewProvider.this) {
                            if (descriptorMatchesCurrentConfiguration(doneDescriptor)) {

                                if (_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(doneDescriptor.folio)) {
                                    cacheInBackgroundThread(bitmap, doneDescriptor, _memoryCache);
                                }

                                if (_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(doneDescriptor.folio)) {
                                    cacheInBackgroundThread(bitmap, doneDescriptor, _diskCache);
                                }
                            }
                        }

                        // Balances the retain above. Each cache task holds its own retain, so the
                        // bitmap outlives this release until those tasks finish.
                        bitmap.release();
                    }
                }
            };


    /**
     * When we are notified that a request future has been cancelled, we should see if we can remove it from its
     * fulfiller.
     */
    private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
        @Override
        public void onDispatch(final RequestFuture doneFuture) {
            // Futures that complete normally are not removed here; the fulfiller finishing takes
            // care of them.
            if (doneFuture.isCancelled()) {
                // A missing fulfiller means it already finished and left the map, so there is
                // nothing to detach.
                final RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(doneFuture.getDescriptor());
                if (fulfiller != null) {
                    fulfiller.removeRequestFuture(doneFuture);
                }
            }
        }
    };


    /**
     * Since the {@link PreviewDescriptor} would map 1:1 with a {@link RequestFulfiller}. We should
     * be able to safely use this just to lookup {@link RequestFulfiller}s by their
     * {@link PreviewDescriptor}.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap =
            new ConcurrentHashMap<>();

    FolioPreviewProviderDependencyFactory _dependencyFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _executor;

    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;

    @Inject
    FolioPreviewProvider(final FolioPreviewProviderDependencyFactory dependencyFactory, final SignalFactory signalFactory,
                         final BackgroundExecutor executor) {
        _dependencyFactory = dependencyFactory;
        _signalFactory = signalFactory;
        _executor = executor;
        _memoryCache = dependencyFactory.createMemoryCache();
        _diskCache = dependencyFactory.createDiskCache();
        _remoteProvider = dependencyFactory.createRemotePreviewProvider();

        // Remote and disk loads have separate schedulers, each running at most 2 tasks at once,
        // and a higher priority task may preempt a running one.
        _remoteLoadScheduler = new PrioritizedTaskScheduler<>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        _diskLoadScheduler = new PrioritizedTaskScheduler<>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }

    public RequestFuture getPreviewFuture(final PreviewDescriptor previewDescriptor, final PreviewLoadPriority priority) {
        return new RequestFuture(new RequestCallable(), previewDescriptor, priority, _signalFactory);
    }


    /**
     * Submits the request to the fulfiller associated with that descriptor.  Eventually that fulfiller will
     * submit the request to a background thread for processing.
     * <br><br>
     * In order to avoid locks, and utilize our use of ConcurrentHashMap, we loop until the
     * {@link RequestFuture} has been accepted by a {@link RequestFulfiller} for that {@link PreviewDescriptor}.
     * <br><br>
     * A fulfiller found in the map may already be finished and refuse the future, and another thread may
     * add its own fulfiller for the same descriptor first.  In both cases we start over.
     */
    public void submit(final RequestFuture future) {
        /* When the future is cancelled, we want to stop the fulfillment of that request since the resulting bitmap
            will not be used.
         */
        future.getDoneSignal().add(_requestFutureCleanupHandler);

        final PreviewDescriptor descriptor = future.getDescriptor();

        boolean requestAdded = false;
        RequestFulfiller fulfiller = null;

        // Loops until some live fulfiller for this descriptor accepts the future; each retry
        // re-reads the map, so a finished fulfiller is never reused.
        while (!requestAdded) {
            while (fulfiller == null) {
                fulfiller = _descriptorToFulfillerMap.get(descriptor);

                if (fulfiller == null) {
                    // Several threads may build a fulfiller here for the same descriptor at the
                    // same time; only the one that wins putIfAbsent is kept.
                    fulfiller = new RequestFulfiller(descriptor, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory);

                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));

                    //We must listen for the done signal so we can remove it from our map.
                    fulfiller.getDoneSignal().add(_fulfillerDoneHandler);

                    //Only add the new fulfiller if there is still none for this descriptor.
                    final RequestFulfiller currentFulfiller = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);
                    // Another thread won the race. The handler added to this throwaway fulfiller
                    // is removed so it holds no reference back to this provider.
                    if (currentFulfiller != null) {
                        //Failed to add the new fulfiller since the current fulfiller was found.  Throw away this one, and try again.
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", android.os.Process.myTid(), descriptor, System.identityHashCode(currentFulfiller));
                        fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                        fulfiller = null;
                    }

                } else {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
                }
            }

            //There is still a possibility that the current fulfiller that was found could be already cleaned up or finished
            //its processing already.
            requestAdded = fulfiller.addRequestFuture(future);

            // addRequestFuture returns false once the fulfiller has finished, so the outer loop
            // starts over and may create a fresh fulfiller.
            if (!requestAdded) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
                //Stop listening to this fulfiller and start over.
                fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                fulfiller = null;
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
            }
        }
    }


    /**
     * Sets the orientation that will get high priority on prefetching on disk and in memory, if the cache was
     * configured to prefetch.
     */
    public synchronized void setHighPriorityPrefetchingOrientation(final Orientation orientation) {
        _highPriorityOrientation = orientation;
        resetBothPrefetchers();
    }

    /**
     * Sets the portrait width that we should be caching if a new value is passed in.
     */
    public synchronized void setPortraitWidthToCache(final int portraitWidthToCache) {
        // The zero check adds nothing to the inequality: any new value other than the current one
        // restarts both prefetchers, and passing the same width again does nothing.
        if (_portraitWidth == 0 || _portraitWidth != portraitWidthToCache) {
            _portraitWidth = portraitWidthToCache;
            resetBothPrefetchers();
        }
    }


    /**
     * Sets the folios that we should cache into memory cache, and restarts the {@link PreviewPrefetcher} that
     * caches into memory.
     */
    public synchronized void setFoliosToCacheInMemory(final List<Folio> folios) {
        // The list passed in is wrapped, not copied; later changes the caller makes to it are
        // still seen here.
        this._foliosToCacheInMemory = Collections.synchronizedList(folios);
        resetMemoryPrefetcher();
    }

    /**
     * Sets the folios we should cache on the disk, and restarts the {@link PreviewPrefetcher} that
     * caches to disk.
     */
    public synchronized void setFoliosToCacheOnDisk(final List<Folio> folios) {
        this._foliosToCacheOnDisk = Collections.synchronizedList(folios);
        resetDiskPrefetcher();
    }

    /**
     * Stops both prefetchers and trims the memory cache to an empty list.
     */
    public synchronized void stopCachingAndClearMemoryCache() {
        // An empty list here means every in-memory entry falls outside the set to keep when the
        // cache is trimmed.
        _foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }

        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }

        // An interrupted trim is dropped without restoring the thread's interrupt flag.
        try {
            _memoryCache.trimCache(_foliosToCacheInMemory);
        } catch (InterruptedException e) {
        }
    }

    private synchronized void resetMemoryPrefetcher() {
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }

        // A prefetcher is started only when an orientation is set, the folio list is non-empty and
        // at least one width is positive; otherwise the old one stays cancelled.
        if (_highPriorityOrientation != null
                && _foliosToCacheInMemory != null
                && !_foliosToCacheInMemory.isEmpty()
                && (_portraitWidth > 0 || _landscapeWidth > 0)) {

            _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, this, new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE), _portraitWidth, _landscapeWidth, _foliosToCacheInMemory, _highPriorityOrientation);

            _memoryCachePrefetcher.start();
        }
    }

    private synchronized void resetDiskPrefetcher() {
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }

        if (_highPriorityOrientation != null
                && _foliosToCacheOnDisk != null
                && !_foliosToCacheOnDisk.isEmpty()
                && (_portraitWidth > 0 || _landscapeWidth > 0)) {

            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache, this, new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE), _portraitWidth, _landscapeWidth, _foliosToCacheOnDisk, _highPriorityOrientation);

            _diskCachePrefetcher.start();
        }
    }

    private synchronized void resetBothPrefetchers() {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }

    private synchronized boolean descriptorMatchesCurrentConfiguration(final PreviewDescriptor descriptor) {
        // A preview counts as current only when its width equals the configured width for its own
        // orientation. For example, with a portrait width of 768, a portrait preview 768 wide
        // matches and one 1024 wide does not.
        return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth)
         || (descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
    }

    /**
     * Retains before handing off, and done() releases even when cachePreview throws or the task is
     * cancelled, so the count always stays balanced.
     */
    private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache) {
        //Be sure to retain the bitmap before getting fired off onto another thread.
        bitmap.retain();
        _executor.execute(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                cache.cachePreview(bitmap, descriptor);
                return null;
            }
        }) {
            @Override
            protected void done() {
                bitmap.release();
            }
        });
    }

    /**
     * A request for a preview bitmap, with the {@link PreviewDescriptor} and {@link PreviewLoadPriority}
     * it should be fulfilled with.
     * <br><br>
     * It can be passed into the {@link FolioPreviewProvider} submit method in order for others to
     * fulfill the request.
     * <br><br>
     * Its done signal is dispatched once the request completes or is cancelled.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap> {

        private volatile RequestCallable _callable;
        private final PreviewDescriptor _descriptor;
        private final PreviewLoadPriority _priority;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

        RequestFuture(final RequestCallable callable, final PreviewDescriptor descriptor, final PreviewLoadPriority priority, final SignalFactory signalFactory) {
            super(callable);
            _callable = callable;
            _descriptor = descriptor;
            _priority = priority;
            _doneSignal = signalFactory.createSignal();
        }

        /**
         * Runs the future on the calling thread. The callable just returns the stored bitmap, so
         * run() completes the future with that value.
         */
        public void setFinalResult(final RefCountedBitmap bitmap) {
            //Store the result for the callable to return.
            _callable.setFinalResult(bitmap);

            //Runs the FutureTask, which takes the stored result from the callable and marks this future done.
            run();

            //Make the callable hopefully eligible for garbage collection.
            _callable = null;
        }

        public PreviewLoadPriority getPriority() {
            return _priority;
        }

        public PreviewDescriptor getDescriptor() {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal() {
            return _doneSignal;
        }


        @Override
        protected void done() {
            // The done signal fires on completion and on cancel alike; listeners use isCancelled()
            // to tell them apart.
            super.done();
            _doneSignal.dispatch(this);
        }
    }

    static class RequestCallable implements Callable<RefCountedBitmap> {

        /**
         * Volatile so a value set on one thread is seen when call() runs on another.
         */
        private volatile RefCountedBitmap _refCountedBitmap = null;

        @Override
        public RefCountedBitmap call() throws Exception {
            return _refCountedBitmap;
        }

        public void setFinalResult(final RefCountedBitmap refCountedBitmap) {
            _refCountedBitmap = refCountedBitmap;
        }

    }

}
