package com.jalrevex.elviajero2014.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.foliomodel.Dimension;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.image.BitmapPool;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPreviewRulesTest {

    private final BitmapPool _pool = new BitmapPool();
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Bitmap> _loaded = new ArrayList<>();
    private Folio _folio;
    private Folio _other;

    /** A source that logs each lookup and answers a new reference on its bitmap, or null. */
    private class Source implements PreviewCache {
        final String _name;
        RefCountedBitmap _bitmap;
        final List<PreviewDescriptor> _cached = new ArrayList<>();

        Source(String name) {
            _name = name;
        }

        @Override
        public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
            _calls.add(_name);
            if (_name.equals("remote")) {
                _bitmap = _pool.refCountBitmap(Bitmap.createBitmap(descriptor.dimensions.width, descriptor.dimensions.height, Bitmap.Config.ARGB_8888), null);
                _loaded.add(_bitmap.getBitmap());
            } else if (_bitmap != null) {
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

    @Before
    public void folios() throws Exception {
        _folio = new FolioFactory().createFolio(Collections.singletonMap("id", "a"));
        _other = new FolioFactory().createFolio(Collections.singletonMap("id", "b"));
    }

    private static PreviewLoadPriority priority(PreviewLoadPriority.LoadReason reason) {
        return new PreviewLoadPriority.PreviewLoadPriorityGenerator(reason).next();
    }

    private static FolioPreviewProvider.RequestFuture future(PreviewDescriptor descriptor) {
        return new FolioPreviewProvider.RequestFuture(new FolioPreviewProvider.RequestCallable(), descriptor, priority(PreviewLoadPriority.LoadReason.IN_VIEW), new SignalFactory());
    }

    @Test
    public void fulfillerTriesMemoryThenDiskThenRemote() throws Exception {
        Executor inline = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        };
        PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, 3);
        for (int hit = 0; hit < 4; hit++) {
            _calls.clear();
            Source[] sources = {new Source("memory"), new Source("disk"), new Source(hit == 2 ? "remote" : "none")};
            if (hit < 2) {
                sources[hit]._bitmap = _pool.refCountBitmap(Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888), null);
            }
            RequestFulfiller fulfiller = new RequestFulfiller(descriptor, sources[0], sources[1], sources[2],
                    new PrioritizedTaskScheduler<PreviewLoadPriority>(inline, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED),
                    new PrioritizedTaskScheduler<PreviewLoadPriority>(inline, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED), new SignalFactory());
            FolioPreviewProvider.RequestFuture future = future(descriptor);
            assertTrue(fulfiller.addRequestFuture(future));
            assertEquals(Arrays.asList("memory", "disk", sources[2]._name).subList(0, Math.min(hit + 1, 3)), _calls);
            assertSame(sources[Math.min(hit, 2)]._bitmap, future.get());
            assertFalse(fulfiller.addRequestFuture(future(descriptor)));
        }
    }

    @Test
    public void providerCachesPreviewsOfTheConfiguredWidthAndFoliosAndBalancesReferences() throws Exception {
        final PreviewCache memory = new MemoryPreviewCache();
        final Source disk = new Source("disk");
        final Source remote = new Source("remote");
        BackgroundExecutor executor = new BackgroundExecutor();
        FolioPreviewProvider provider = new FolioPreviewProvider(new FolioPreviewProviderDependencyFactory(null, null, null, null, null, null) {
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
                return remote;
            }
        }, new SignalFactory(), executor);
        provider.setPortraitWidthToCache(60);
        provider.setFoliosToCacheInMemory(new ArrayList<>(Arrays.asList(_folio)));
        provider.setFoliosToCacheOnDisk(new ArrayList<>(Arrays.asList(_other)));
        PreviewDescriptor kept = new PreviewDescriptor(_folio, Orientation.PORTRAIT, 60);
        PreviewDescriptor onDisk = new PreviewDescriptor(_other, Orientation.PORTRAIT, 60);
        PreviewDescriptor wider = new PreviewDescriptor(_folio, Orientation.PORTRAIT, 90);
        PreviewDescriptor landscape = new PreviewDescriptor(_folio, Orientation.LANDSCAPE, 60);
        for (PreviewDescriptor descriptor : Arrays.asList(kept, onDisk, wider, landscape)) {
            FolioPreviewProvider.RequestFuture future = future(descriptor);
            provider.submit(future);
            future.get().release();
        }
        TestSupport.settle(executor);

        assertEquals(Arrays.asList(onDisk), disk._cached);
        assertNull(memory.getPreview(onDisk));
        assertNull(memory.getPreview(wider));
        assertNull(memory.getPreview(landscape));
        RefCountedBitmap inMemory = memory.getPreview(kept);
        inMemory.release();
        List<Bitmap> pooled = TestSupport.field(_pool, "_freeBitmaps");
        assertFalse(pooled.contains(inMemory.getBitmap()));
        provider.stopCachingAndClearMemoryCache();
        assertNull(memory.getPreview(kept));
        assertTrue(pooled.containsAll(_loaded));
    }

    private PrioritizedTaskScheduler.Task<PreviewLoadPriority> task(final String name, PreviewLoadPriority.LoadReason reason, final CountDownLatch wait) {
        return new PrioritizedTaskScheduler.Task<PreviewLoadPriority>(priority(reason)) {
            @Override
            protected void run() throws InterruptedException {
                _calls.add(name);
                wait.await();
            }
        };
    }

    @Test
    public void schedulerRunsTheMostUrgentFirstAndPreemptsOnlyWhenAllowed() throws Exception {
        BackgroundExecutor executor = new BackgroundExecutor();
        CountDownLatch release = new CountDownLatch(1);
        PrioritizedTaskScheduler<PreviewLoadPriority> queued = new PrioritizedTaskScheduler<PreviewLoadPriority>(executor, 1, PrioritizedTaskScheduler.PreemptionOptions.NOT_ALLOWED);
        queued.schedule(task("disk", PreviewLoadPriority.LoadReason.DISK_PRE_CACHE, release));
        queued.schedule(task("disk2", PreviewLoadPriority.LoadReason.DISK_PRE_CACHE, release));
        queued.schedule(task("memory", PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE, release));
        queued.schedule(task("view", PreviewLoadPriority.LoadReason.IN_VIEW, release));
        queued.schedule(task("view2", PreviewLoadPriority.LoadReason.IN_VIEW, release));
        release.countDown();
        TestSupport.settle(executor);
        assertEquals(Arrays.asList("disk", "view", "view2", "memory", "disk2"), _calls);

        _calls.clear();
        final CountDownLatch hold = new CountDownLatch(1);
        PrioritizedTaskScheduler<PreviewLoadPriority> preempting = new PrioritizedTaskScheduler<PreviewLoadPriority>(executor, 1, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        preempting.schedule(task("disk", PreviewLoadPriority.LoadReason.DISK_PRE_CACHE, hold));
        waitForCalls(1);
        preempting.schedule(task("view", PreviewLoadPriority.LoadReason.IN_VIEW, release));
        waitForCalls(3);
        hold.countDown();
        TestSupport.settle(executor);
        assertEquals(Arrays.asList("disk", "view", "disk"), _calls);
    }

    private void waitForCalls(final int count) throws Exception {
        TestSupport.waitFor(count + " runs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _calls.size() >= count;
            }
        });
    }

    @Test
    public void bitmapFactorySamplesLargeImagesAndDecodesIntoPooledBitmaps() throws Exception {
        BitmapFactory factory = MainApplication.getApplication().getApplicationGraph().get(BitmapFactory.class);
        int max = BitmapFactory.MAX_BITMAP_SIZE;
        assertEquals(1, factory.getMinimumInSampleSize(new Dimension(max, max)));
        assertEquals(2, factory.getMinimumInSampleSize(new Dimension(max + 1, 10)));
        assertEquals(4, factory.getMinimumInSampleSize(new Dimension(10, 3 * max)));

        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        Bitmap.createBitmap(max + 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
        assertEquals(max / 2 + 1, factory.decodeByteArray(wide.toByteArray(), 0, wide.size()).getBitmap().getWidth());

        byte[] png = Files.readAllBytes(Paths.get("stubs/data/folios/elviajero-2014-01/preview.png"));
        RefCountedBitmap first = factory.decodeByteArray(png, 0, png.length);
        assertEquals(0xFF2E7D32, first.getBitmap().getPixel(150, 200));
        Bitmap decoded = first.getBitmap();
        first.release();
        assertSame(decoded, factory.decodeByteArray(png, 0, png.length).getBitmap());
    }
}
