package com.jalrevex.elviajero2014.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.jalrevex.elviajero2014.image.BitmapPool;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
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

    static void findCovers(View view, List<CoverView> covers) {
        if (view instanceof CoverView && ((CoverView) view).getFolio() != null) {
            covers.add((CoverView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findCovers(((ViewGroup) view).getChildAt(i), covers);
            }
        }
    }

    static Bitmap shown(CoverView cover) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) cover.findViewById(R.id.cover_image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    static FolioPreviewProvider provider(LibraryActivity activity) throws Exception {
        return TestSupport.field(activity, "_folioPreviewProvider");
    }

    /** The number shown on each cover, with the colour at the centre of its image (0 for none). */
    static Map<String, Integer> coverColours(LibraryActivity activity) throws Exception {
        TestSupport.settle(provider(activity)._executor);
        List<CoverView> covers = new ArrayList<>();
        findCovers(activity.getWindow().getDecorView(), covers);
        Map<String, Integer> colours = new HashMap<>();
        for (CoverView cover : covers) {
            Bitmap bitmap = shown(cover);
            colours.put(cover.getFolio().getFolioNumber(), bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        return colours;
    }

    @Test
    public void gridShowsStubCoversFromServerMemoryAndDisk() throws Exception {
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestSupport.waitFor("covers", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return coverColours(activity).size() == 3;
            }
        });
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Enero 2014", 0xFF2E7D32);
        expected.put("Febrero 2014", 0xFFC62828);
        expected.put("Especial 2014", 0);
        assertEquals(expected, coverColours(activity));
        System.out.println("XXX " + coverColours(activity));
    }
}
