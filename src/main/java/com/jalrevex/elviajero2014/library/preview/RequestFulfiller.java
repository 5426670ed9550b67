package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one {@link PreviewDescriptor} for all the {@link FolioPreviewProvider.RequestFuture}s that
 * ask for it: from the memory cache at once, else from the disk cache on the disk scheduler, else
 * from the remote provider on the remote scheduler. When it finishes, the done signal is sent
 * first, so the provider takes it out of its map; then it takes no more futures, and each waiting
 * future gets its own reference on the bitmap (null when there is none).
 */
public class RequestFulfiller {

    /**
     * previewBitmap may be null. finish() releases its own reference after dispatching, so a
     * handler that keeps the bitmap needs its own reference.
     */
    public static class Result {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(final RequestFulfiller fulfiller, final RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    /**
     * All mutable fields below are guarded by this.
     */
    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<>();
    private boolean _started = false;
    private boolean _finished = false;
    /**
     * Set only after the done signal is sent. From then on, addRequestFuture() returns false.
     */
    private boolean _refusing = false;
    private PrioritizedTaskScheduler.Task<PreviewLoadPriority> _currentTask = null;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _currentScheduler = null;

    public RequestFulfiller(final PreviewDescriptor descriptor, final PreviewCache memoryCache, final PreviewCache diskCache,
                            final PreviewProvider remoteProvider, final PrioritizedTaskScheduler<PreviewLoadPriority> diskScheduler,
                            final PrioritizedTaskScheduler<PreviewLoadPriority> remoteScheduler, final SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskScheduler = diskScheduler;
        _remoteScheduler = remoteScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    /**
     * False once this fulfiller has finished and sent its done signal. The first future starts the
     * loading, at its priority.
     */
    public boolean addRequestFuture(final FolioPreviewProvider.RequestFuture future) {
        synchronized (this) {
            if (_refusing) {
                return false;
            }
            _futures.add(future);
            if (_started) {
                return true;
            }
            _started = true;
        }

        // The memory cache is read on the caller's thread, outside the lock.
        final RefCountedBitmap bitmap = load(_memoryCache);
        if (bitmap != null) {
            finish(bitmap);
        } else {
            // Uses the first future's priority. Futures added later do not change it.
            schedule(_diskScheduler, new PrioritizedTaskScheduler.Task<PreviewLoadPriority>(future.getPriority()) {
                @Override
                protected void run() throws InterruptedException {
                    loadOrNext(_diskCache, getPriority());
                }
            });
        }
        return true;
    }

    /**
     * When no future is left, the loading stops and the fulfiller finishes without a bitmap.
     */
    public void removeRequestFuture(final FolioPreviewProvider.RequestFuture future) {
        final PrioritizedTaskScheduler.Task<PreviewLoadPriority> task;
        final PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;
        synchronized (this) {
            // Continues only when this call removed the last future and no result has been
            // delivered yet.
            if (!_futures.remove(future) || !_futures.isEmpty() || _finished) {
                return;
            }
            task = _currentTask;
            scheduler = _currentScheduler;
        }
        // task is null when nothing was scheduled. A task that runs anyway is harmless, because
        // finish() drops any later bitmap.
        if (task != null) {
            scheduler.cancel(task);
        }
        finish(null);
    }

    private void loadOrNext(final PreviewProvider provider, final PreviewLoadPriority priority) throws InterruptedException {
        // Checks and clears the interrupt flag before the possibly slow load.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final RefCountedBitmap bitmap = load(provider);
        // The remote provider is the last source, so a null from it still finishes, without a
        // bitmap.
        if (bitmap != null || provider == _remoteProvider) {
            finish(bitmap);
        } else {
            // The remote step keeps the priority of the disk step.
            schedule(_remoteScheduler, new PrioritizedTaskScheduler.Task<PreviewLoadPriority>(priority) {
                @Override
                protected void run() throws InterruptedException {
                    loadOrNext(_remoteProvider, getPriority());
                }
            });
        }
    }

    private void schedule(final PrioritizedTaskScheduler<PreviewLoadPriority> scheduler, final PrioritizedTaskScheduler.Task<PreviewLoadPriority> task) {
        synchronized (this) {
            // After finishing, no new task is recorded or scheduled.
            if (_finished) {
                return;
            }
            _currentTask = task;
            _currentScheduler = scheduler;
        }
        scheduler.schedule(task);
    }

    private RefCountedBitmap load(final PreviewProvider provider) {
        try {
            // A failing source counts as having no preview, so loading falls through to the next
            // source.
            return provider.getPreview(_descriptor);
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[%s] Unable to load the preview", _descriptor);
            return null;
        }
    }

    private void finish(final RefCountedBitmap bitmap) {
        synchronized (this) {
            // Only the first finish delivers. A bitmap that arrives later is released here.
            if (_finished) {
                if (bitmap != null) {
                    bitmap.release();
                }
                return;
            }
            _finished = true;
        }

        // A future added while the done signal is sent still gets the result below.
        _doneSignal.dispatch(new Result(this, bitmap));

        final List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            _refusing = true;
            futures = new ArrayList<>(_futures);
            _futures.clear();
        }

        for (FolioPreviewProvider.RequestFuture future : futures) {
            if (bitmap != null) {
                // Each future gets its own reference, taken before it is handed over.
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            // A future cancelled before it ran never took its reference.
            if (bitmap != null && future.isCancelled()) {
                bitmap.release();
            }
        }

        if (bitmap != null) {
            // Drops the reference that load() handed over, once every future has its own.
            bitmap.release();
        }
    }
}
