/*
 * Robolectric end-to-end test that launches LibraryActivity against the server of StubServerRule.
 * It waits until the centre pixel of each listed cover matches _stubColours. It then stops the
 * server and checks that a request for the Enero cover is answered from the memory cache. Next it
 * checks that the shown bitmap reaches the bitmap pool only after both the future and the view let
 * it go. It expects two preview records on disk, then restarts and relaunches, requiring the same
 * colours again.
 */
package com.jalrevex.elviajero2014.library.preview;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrevex.elviajero2014.LibraryActivity;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.StubServerRule;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.model.Orientation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
    /**
     * Folio number -> expected centre pixel colour. A 0 here also matches a cover that shows no
     * bitmap.
     */
    private final Map<String, Integer> _stubColours = new HashMap<>();

    private void launch() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _provider = TestSupport.field(_activity, "_folioPreviewProvider");
        // Waits until every listed cover shows its expected colour.
        TestSupport.waitFor("covers", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return coverColours().equals(_stubColours);
            }
        });
    }

    /**
     * Depth-first search for the CoverView of a folio number. A CoverView that has a folio answers
     * for itself without searching its children; one without a folio is searched like any
     * ViewGroup.
     */
    private static CoverView cover(View view, String number) {
        if (view instanceof CoverView && ((CoverView) view).getFolio() != null) {
            return ((CoverView) view).getFolio().getFolioNumber().equals(number) ? (CoverView) view : null;
        }
        CoverView found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = cover(((ViewGroup) view).getChildAt(i), number);
        }
        return found;
    }

    private Bitmap shown(String number) {
        CoverView cover = cover(_activity.getWindow().getDecorView(), number);
        // Gives null when the cover is not found or has no drawable.
        BitmapDrawable drawable = cover == null ? null : (BitmapDrawable) ((ImageView) cover.findViewById(R.id.cover_image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private Map<String, Integer> coverColours() throws Exception {
        // Settling first lets pending preview loads reach the views before pixels are read.
        TestSupport.settle(_provider._executor);
        Map<String, Integer> colours = new HashMap<>();
        for (String number : _stubColours.keySet()) {
            Bitmap bitmap = shown(number);
            colours.put(number, bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        return colours;
    }

    @Test
    public void gridShowsStubCoversFromServerThenMemoryThenDiskAfterRestart() throws Exception {
        _stubColours.put("Enero 2014", 0xFF2E7D32);
        _stubColours.put("Febrero 2014", 0xFFC62828);
        _stubColours.put("Especial 2014", 0);
        launch();

        // From here the server no longer answers, so loads must come from the caches.
        _server.stop();
        CoverView enero = cover(_activity.getWindow().getDecorView(), "Enero 2014");
        // The view's own width is used so that the descriptor matches what the grid requested, and
        // the memory lookup hits.
        PreviewDescriptor descriptor = new PreviewDescriptor(enero.getFolio(), Orientation.PORTRAIT, enero.getWidth());
        PreviewCache memory = TestSupport.field(_provider, "_memoryCache");
        FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(descriptor, new PreviewLoadPriority(PreviewLoadPriority.LoadReason.IN_VIEW));
        _provider.submit(future);
        RefCountedBitmap inMemory = memory.getPreview(descriptor);
        // The extra reference taken by getPreview is released. assertSame then shows the future
        // was served the memory-cached bitmap.
        inMemory.release();
        assertSame(inMemory.getBitmap(), future.get().getBitmap());

        Bitmap bitmap = shown("Enero 2014");
        _provider.stopCachingAndClearMemoryCache();
        assertNull(memory.getPreview(descriptor));
        List<Bitmap> pooled = TestSupport.field(TestSupport.field(TestSupport.field(_provider._dependencyFactory, "_bitmapFactory"), "_bitmapPool"), "_freeBitmaps");
        // Even with the future's reference and the memory cache gone, the view still holds the
        // bitmap, so it is not pooled yet.
        future.get().release();
        assertFalse(pooled.contains(bitmap));
        TestSupport.settle(_provider._executor);
        // Clearing the view's folio drops its reference, and the bitmap then lands in the pool's
        // free list.
        enero.setFolio(null);
        assertTrue(pooled.contains(bitmap));

        // Two rows, as many as the covers given a non-zero colour above.
        assertEquals(2, _provider._dependencyFactory._helper.getDao(FolioPreviewRecord.class).countOf());
        TestSupport.restart();
        // The relaunch must reach the same colours again, this time after the server was stopped.
        launch();
    }
}
