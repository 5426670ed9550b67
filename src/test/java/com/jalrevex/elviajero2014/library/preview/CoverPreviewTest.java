package com.jalrevex.elviajero2014.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrevex.elviajero2014.LibraryActivity;
import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.StubServerRule;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPreviewTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;
    private FolioPreviewProvider _provider;
    private final Map<String, Integer> _stubColours = new HashMap<>();

    @Before
    public void showGrid() throws Exception {
        _stubColours.put("Enero 2014", 0xFF2E7D32);
        _stubColours.put("Febrero 2014", 0xFFC62828);
        _stubColours.put("Especial 2014", 0);
        launch();
    }

    private void launch() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _provider = TestSupport.field(_activity, "_folioPreviewProvider");
        TestSupport.waitFor("covers", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return coverColours().equals(_stubColours);
            }
        });
    }

    private static void findCovers(View view, List<CoverView> covers) {
        if (view instanceof CoverView && ((CoverView) view).getFolio() != null) {
            covers.add((CoverView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findCovers(((ViewGroup) view).getChildAt(i), covers);
            }
        }
    }

    private CoverView cover(String number) {
        List<CoverView> covers = new ArrayList<>();
        findCovers(_activity.getWindow().getDecorView(), covers);
        for (CoverView cover : covers) {
            if (cover.getFolio().getFolioNumber().equals(number)) {
                return cover;
            }
        }
        return null;
    }

    private static Bitmap shown(CoverView cover) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) cover.findViewById(R.id.cover_image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The colour at the centre of each cover's image (0 for none), once the app settled. */
    private Map<String, Integer> coverColours() throws Exception {
        TestSupport.settle(_provider._executor);
        Map<String, Integer> colours = new HashMap<>();
        for (String number : _stubColours.keySet()) {
            Bitmap bitmap = cover(number) == null ? null : shown(cover(number));
            colours.put(number, bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        return colours;
    }

    private FolioPreviewProvider.RequestFuture request(CoverView cover, int width) {
        FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(new PreviewDescriptor(cover.getFolio(), Orientation.PORTRAIT, width),
                new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).next());
        _provider.submit(future);
        return future;
    }

    @Test
    public void fetchedCoverComesFromMemoryAndDiskCopySurvivesRestartWithServerDown() throws Exception {
        _server.stop();
        CoverView enero = cover("Enero 2014");
        PreviewCache memory = TestSupport.field(_provider, "_memoryCache");
        Bitmap inMemory = memory.getPreview(new PreviewDescriptor(enero.getFolio(), Orientation.PORTRAIT, enero.getWidth())).getBitmap();
        assertSame(inMemory, request(enero, enero.getWidth()).get().getBitmap());

        assertEquals(2, _provider._dependencyFactory._helper.getDao(FolioPreviewRecord.class).countOf());
        for (FolioPreviewRecord record : _provider._dependencyFactory._helper.getDao(FolioPreviewRecord.class)) {
            assertTrue(record.cachedImageFile.exists());
        }

        TestSupport.restart();
        launch();
    }

    @Test
    public void cancelledRequestIsDetachedAndClearedCoversGoBackToThePool() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final PrioritizedTaskScheduler<PreviewLoadPriority> remote = TestSupport.field(_provider, "_remoteLoadScheduler");
        for (int i = 0; i < 2; i++) {
            remote.schedule(new PrioritizedTaskScheduler.Task<PreviewLoadPriority>(new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).next()) {
                @Override
                protected void run() throws InterruptedException {
                    release.await();
                }
            });
        }
        final Collection<?> queued = TestSupport.field(remote, "_queue");
        FolioPreviewProvider.RequestFuture future = request(cover("Febrero 2014"), 99);
        Map<PreviewDescriptor, RequestFulfiller> fulfillers = TestSupport.field(_provider, "_descriptorToFulfillerMap");
        TestSupport.waitFor("the disk miss", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (remote) {
                    return queued.size() == 1;
                }
            }
        });
        future.cancel(false);
        assertTrue(fulfillers.isEmpty());
        release.countDown();

        CoverView enero = cover("Enero 2014");
        PreviewDescriptor eneroPreview = new PreviewDescriptor(enero.getFolio(), Orientation.PORTRAIT, enero.getWidth());
        Bitmap bitmap = shown(enero);
        _provider.stopCachingAndClearMemoryCache();
        PreviewCache memory = TestSupport.field(_provider, "_memoryCache");
        assertNull(memory.getPreview(eneroPreview));
        List<Bitmap> pooled = TestSupport.field(TestSupport.field(MainApplication.getApplication().getApplicationGraph().get(BitmapFactory.class), "_bitmapPool"), "_freeBitmaps");
        assertFalse(pooled.contains(bitmap));
        enero.setFolio(null);
        assertTrue(pooled.contains(bitmap));
    }
}
