/*
 * Robolectric tests for the rules that govern preview loading. RequestFulfiller tries memory, then
 * disk, then remote. FolioPreviewProvider caches by the configured width and folio lists, and
 * detaches cancelled requests. A late request still completes. PrioritizedTaskScheduler orders and
 * preempts tasks, and BitmapFactory picks sample sizes. The Source double and the scheduled tasks
 * log their names into the shared _calls list, and waitForCalls polls that list. This lets each
 * test check the order of work that may run on other threads.
 */
package com.jalrevex.elviajero2014.library.preview;

import static com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority.LoadReason.DISK_PRE_CACHE;
import static com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority.LoadReason.IN_VIEW;
import static com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.foliomodel.Dimension;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.image.BitmapPool;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider.RequestFuture;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler.PreemptionOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPreviewRulesTest {

    /**
     * Pool behind every bitmap made here; the provider test reads its private free list to see
     * which bitmaps have been handed back.
     */
    private final BitmapPool _pool = new BitmapPool();
    /**
     * Synchronized because Source.getPreview and scheduled tasks add to it from executor threads
     * while the test thread polls and compares it.
     */
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * PreviewCache double that logs its name on each getPreview. The one named "remote" makes a
     * fresh bitmap of the descriptor's dimensions; any other returns its preset _bitmap with a
     * retain, or null when none is set. cachePreview only records the descriptor, and trimCache
     * does nothing.
     */
    private class Source implements PreviewCache {
        final String _name;
        RefCountedBitmap _bitmap;
        final List<PreviewDescriptor> _cached = new ArrayList<>();

        Source(String name) {
            _name = name;
        }

        @Override
        public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception {
            _calls.add(_name);
            if (_name.equals("remote")) {
                // A width of 30 sleeps 20 s so that request is still loading when the provider
                // test cancels it; every other width returns at once.
                Thread.sleep(descriptor.dimensions.width == 30 ? 20000 : 0);
                // Each call replaces _bitmap, so after a load the test can compare the result with
                // sources[2]._bitmap.
                _bitmap = _pool.refCountBitmap(Bitmap.createBitmap(descriptor.dimensions.width, descriptor.dimensions.height, Bitmap.Config.ARGB_8888), null);
            } else if (_bitmap != null) {
                // The caller gets its own reference while this Source keeps the preset one.
                _bitmap.retain();
            }
            return _bitmap;
        }

        @Override
        public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
            _cached.add(descriptor);
        }

        @Override
        public void trimCache(List<Folio> foliosToKeep) {
        }
    }

    /**
     * Builds a folio from a map holding only its id, in portrait at the given width; the Source
     * double reads that width back through descriptor.dimensions.
     */
    private static PreviewDescriptor preview(String folioId, int width) throws Exception {
        return new PreviewDescriptor(new FolioFactory().createFolio(Collections.singletonMap("id", folioId)), Orientation.PORTRAIT, width);
    }

    /**
     * Each future gets a fresh RequestCallable and IN_VIEW priority.
     */
    private static RequestFuture future(PreviewDescriptor descriptor) {
        return new RequestFuture(new FolioPreviewProvider.RequestCallable(), descriptor, new PreviewLoadPriority(IN_VIEW), new SignalFactory());
    }

    @Test
    public void fulfillerTriesMemoryThenDiskThenRemote() throws Exception {
        // Runnable::run executes tasks on the calling thread, so the whole load finishes inside
        // addRequestFuture and _calls can be checked right after it.
        PrioritizedTaskScheduler<PreviewLoadPriority> scheduler = new PrioritizedTaskScheduler<>(Runnable::run, 2, PreemptionOptions.ALLOWED);
        PreviewDescriptor descriptor = preview("a", 3);
        // Trace of the four passes. Pass 0 hits memory with calls [memory]. Pass 1 hits disk with
        // [memory, disk]. Pass 2 reaches the "remote" source with [memory, disk, remote]. Pass 3
        // has a third source named "none" with no bitmap, giving [memory, disk, none] and a null
        // result.
        for (int hit = 0; hit < 4; hit++) {
            _calls.clear();
            Source[] sources = {new Source("memory"), new Source("disk"), new Source(hit == 2 ? "remote" : "none")};
            if (hit < 2) {
                sources[hit]._bitmap = _pool.refCountBitmap(Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888), null);
            }
            RequestFulfiller fulfiller = new RequestFulfiller(descriptor, sources[0], sources[1], sources[2], scheduler, scheduler, new SignalFactory());
            RequestFuture future = future(descriptor);
            assertTrue(fulfiller.addRequestFuture(future));
            // Math.min(hit + 1, 3) cuts the expected list to the sources reached, e.g. 2 for hit 1
            // and 3 for hits 2 and 3.
            assertEquals(Arrays.asList("memory", "disk", sources[2]._name).subList(0, Math.min(hit + 1, 3)), _calls);
            // For hit 3 both sides are null, since "none" has no bitmap.
            assertSame(sources[Math.min(hit, 2)]._bitmap, future.get());
            // A fulfiller that has completed refuses further futures for its descriptor.
            assertFalse(fulfiller.addRequestFuture(future(descriptor)));
        }
    }

    /**
     * Provider whose memory and disk caches are the given ones. Each createRemotePreviewProvider
     * call yields a new logging "remote" Source.
     */
    private FolioPreviewProvider provider(final PreviewCache memory, final PreviewCache disk, BackgroundExecutor executor) {
        return new FolioPreviewProvider(new FolioPreviewProviderDependencyFactory(null, null, null, null, null, null) {
            @Override
            public PreviewCache createMemoryCache() {
                return memory;
            }

            @Override
            public PreviewCache createDiskCache() {
                return disk;
            }

            @Override
            public PreviewProvider createRemotePreviewProvider() {
                return new Source("remote");
            }
        }, new SignalFactory(), executor);
    }

    @Test
    public void providerCachesConfiguredWidthAndFoliosAndDetachesCancelledRequests() throws Exception {
        final PreviewCache memory = new MemoryPreviewCache();
        final Source disk = new Source("disk");
        BackgroundExecutor executor = new BackgroundExecutor();
        FolioPreviewProvider provider = provider(memory, disk, executor);
        // kept and onDisk use the width set as cacheable below; wider uses another width for folio
        // a.
        PreviewDescriptor kept = preview("a", 60);
        PreviewDescriptor onDisk = preview("b", 60);
        PreviewDescriptor wider = preview("a", 90);
        provider.setPortraitWidthToCache(60);
        provider.setFoliosToCacheInMemory(Arrays.asList(kept.folio));
        provider.setFoliosToCacheOnDisk(Arrays.asList(onDisk.folio));
        for (PreviewDescriptor descriptor : Arrays.asList(kept, onDisk, wider)) {
            RequestFuture future = future(descriptor);
            provider.submit(future);
            // Releasing at once lets a bitmap go back to the pool once no cache holds it.
            future.get().release();
        }
        RequestFuture cancelled = future(preview("a", 30));
        provider.submit(cancelled);
        // MemoryPreviewCache logs nothing, so each request logs disk then remote: 4 requests × 2 =
        // 8. That means the width-30 request is inside its 20 s remote sleep when cancelled.
        waitForCalls(8);
        cancelled.cancel(false);
        // Cancelling detaches the request's fulfiller from the provider's map at once, while its
        // remote load is still sleeping.
        assertTrue(((Map<?, ?>) TestSupport.field(provider, "_descriptorToFulfillerMap")).isEmpty());
        TestSupport.settle(executor);

        // Only folio b at width 60 was written to disk; the width-90 and width-30 loads were not.
        assertEquals(Arrays.asList(onDisk), disk._cached);
        assertNull(memory.getPreview(onDisk));
        assertNull(memory.getPreview(wider));
        RefCountedBitmap inMemory = memory.getPreview(kept);
        inMemory.release();
        List<Bitmap> pooled = TestSupport.field(_pool, "_freeBitmaps");
        // While the memory cache still holds kept's bitmap, it is not in the pool's free list.
        assertFalse(pooled.contains(inMemory.getBitmap()));
        provider.stopCachingAndClearMemoryCache();
        assertNull(memory.getPreview(kept));
        // The count of 3 matches the bitmaps loaded for kept, onDisk and wider: two released by
        // the loop and one let go by the cleared memory cache.
        assertEquals(3, pooled.size());
    }

    @Test
    public void aRequestArrivingWhileItsFulfillerFinishesStillCompletes() throws Exception {
        final FolioPreviewProvider provider = provider(new MemoryPreviewCache(), new Source("disk"), new BackgroundExecutor());
        final PreviewDescriptor descriptor = preview("a", 60);
        final RequestFuture late = future(descriptor);
        // The late submit runs on its own thread, started from the first future's done handler.
        final Thread submitter = new Thread(() -> provider.submit(late));
        RequestFuture first = future(descriptor);
        // Runs while the fulfiller finishes, as it hands on its result: the late request must not
        // find it in the map, refusing futures.
        first.getDoneSignal().add(new Signal.Handler<RequestFuture>() {
            @Override
            public void onDispatch(RequestFuture done) {
                submitter.start();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        provider.submit(first);
        first.get().release();
        // Joining with a timeout keeps a blocked submit from hanging the test; isAlive then
        // reports it.
        submitter.join(10000);
        assertFalse(submitter.isAlive());
        assertNotNull(late.get());
    }

    /**
     * Task at the priority of the given reason that logs its name and then blocks on the latch.
     * With one slot, this holds the scheduler until the latch opens.
     */
    private PrioritizedTaskScheduler.Task<PreviewLoadPriority> task(final String name, PreviewLoadPriority.LoadReason reason, final CountDownLatch wait) {
        return new PrioritizedTaskScheduler.Task<PreviewLoadPriority>(new PreviewLoadPriority(reason)) {
            @Override
            protected void run() throws InterruptedException {
                _calls.add(name);
                wait.await();
            }
        };
    }

    /**
     * Polls every 10 ms for up to 10 s. On timeout it returns quietly and leaves the next
     * assertion to fail.
     */
    private void waitForCalls(int count) throws Exception {
        for (long deadline = System.currentTimeMillis() + 10000; _calls.size() < count && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
    }

    @Test
    public void schedulerRunsMostUrgentFirstAndPreemptsWhenAllowed() throws Exception {
        BackgroundExecutor executor = new BackgroundExecutor();
        CountDownLatch release = new CountDownLatch(1);
        // One slot without preemption. The first task runs alone while the others queue behind it.
        PrioritizedTaskScheduler<PreviewLoadPriority> queued = new PrioritizedTaskScheduler<>(executor, 1, PreemptionOptions.NOT_ALLOWED);
        queued.schedule(task("disk", DISK_PRE_CACHE, release));
        waitForCalls(1);
        queued.schedule(task("disk2", DISK_PRE_CACHE, release));
        queued.schedule(task("memory", MEMORY_PRE_CACHE, release));
        queued.schedule(task("view", IN_VIEW, release));
        queued.schedule(task("view2", IN_VIEW, release));
        release.countDown();
        waitForCalls(5);
        // Queued tasks run IN_VIEW, then MEMORY_PRE_CACHE, then DISK_PRE_CACHE. Equal priorities
        // run in submission order, so view comes before view2.
        assertEquals(Arrays.asList("disk", "view", "view2", "memory", "disk2"), _calls);

        _calls.clear();
        CountDownLatch hold = new CountDownLatch(1);
        // Same executor, now with preemption allowed.
        PrioritizedTaskScheduler<PreviewLoadPriority> preempting = new PrioritizedTaskScheduler<>(executor, 1, PreemptionOptions.ALLOWED);
        preempting.schedule(task("disk", DISK_PRE_CACHE, hold));
        waitForCalls(1);
        preempting.schedule(task("view", IN_VIEW, release));
        // Three calls means disk was preempted by view, which passes the already-open latch. Disk
        // then started over, logging its name again, and it blocks on hold until released below.
        waitForCalls(3);
        hold.countDown();
        assertEquals(Arrays.asList("disk", "view", "disk"), _calls);
    }

    @Test
    public void bitmapFactorySamplesLargeImagesDownByPowersOfTwo() throws Exception {
        BitmapFactory factory = MainApplication.getApplication().getApplicationGraph().get(BitmapFactory.class);
        int max = BitmapFactory.MAX_BITMAP_SIZE;
        // A dimension equal to MAX_BITMAP_SIZE on both sides needs no sampling. One pixel over
        // (max + 1) needs 2. A height of 3 × max needs 4, because halving leaves 1.5 × max, still
        // too big.
        assertEquals(1, factory.getMinimumInSampleSize(new Dimension(max, max)));
        assertEquals(2, factory.getMinimumInSampleSize(new Dimension(max + 1, 10)));
        assertEquals(4, factory.getMinimumInSampleSize(new Dimension(10, 3 * max)));
    }
}
