/*
 * Runs one pass on the background executor. The pass trims the cache to a snapshot of the folio
 * list, then requests each missing preview one descriptor at a time: first at the high priority
 * orientation's width, then at the other orientation's width. The thread waits on each request
 * before starting the next, so this prefetcher has at most one request outstanding. cancel() sets
 * a flag that the loops check, and it cancels that current request.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills one cache with the previews of its folios: it trims the cache to those folios, then asks the
 * provider, one at a time, for each preview the cache lacks, the high priority orientation first.
 * The provider's done handler puts the previews into the cache.
 */
public class PreviewPrefetcher {

    private final PreviewCache _cache;
    private final FolioPreviewProvider _provider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final List<Folio> _folios;
    private final Orientation _highPriorityOrientation;
    private final BackgroundExecutor _executor;

    /**
     * Written by cancel() and read by the executor thread running prefetch(). It is volatile so
     * that thread sees the write at its next check.
     */
    private volatile boolean _cancelled = false;
    /**
     * Holds the last future given to the provider so cancel() can reach it. It is never reset to
     * null once set.
     */
    private volatile FolioPreviewProvider.RequestFuture _currentFuture = null;

    public PreviewPrefetcher(final PreviewCache cache, final FolioPreviewProvider provider, final PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
                             final int portraitWidth, final int landscapeWidth, final List<Folio> folios, final Orientation highPriorityOrientation,
                             final SignalFactory signalFactory, final BackgroundExecutor executor) {
        _cache = cache;
        _provider = provider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _folios = folios;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    public void start() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                prefetch();
            }
        });
    }

    public void cancel() {
        // The flag is set before the future is read. A prefetch that stores a newer future after
        // this read then sees the flag and returns without submitting that future.
        _cancelled = true;
        final FolioPreviewProvider.RequestFuture future = _currentFuture;
        if (future != null) {
            future.cancel(false);
        }
    }

    private void prefetch() {
        final List<Folio> folios;
        synchronized (_folios) {
            // Works on a copy taken under the list's lock, so changes made by other threads
            // holding that lock do not affect the loops below.
            folios = new ArrayList<>(_folios);
        }

        // For example, a high priority orientation of LANDSCAPE gives the order LANDSCAPE, then
        // PORTRAIT.
        final Orientation lowPriorityOrientation = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        try {
            _cache.trimCache(folios);
            for (final Orientation orientation : new Orientation[]{_highPriorityOrientation, lowPriorityOrientation}) {
                final int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
                // A width of zero or less skips that orientation entirely. For example,
                // portraitWidth 0 leaves only landscape previews. Cancelling stops the loop
                // between descriptors, not during one.
                for (int i = 0; width > 0 && i < folios.size() && !_cancelled; i++) {
                    prefetch(new PreviewDescriptor(folios.get(i), orientation, width));
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole pass, including the folios not yet reached. After
            // cancel() it is not logged.
            if (!_cancelled) {
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Prefetching stopped");
            }
        }
    }

    private void prefetch(final PreviewDescriptor descriptor) throws Exception {
        // A cache hit also hands this method a reference, which is released below like a loaded
        // one.
        RefCountedBitmap bitmap = _cache.getPreview(descriptor);
        if (bitmap == null) {
            final FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(descriptor, _priorityGenerator.next());
            // Stored before the cancelled check, which pairs with the order in cancel().
            _currentFuture = future;
            if (_cancelled) {
                return;
            }
            _provider.submit(future);
            // Blocks this executor thread until the request ends, which keeps requests one at a
            // time.
            bitmap = future.get();
        }
        if (bitmap != null) {
            // Releases the reference from the cache or the future. Prefetching keeps no bitmap
            // itself.
            bitmap.release();
        }
    }
}
