/*
 * Handles running out of memory while decoding an overlay image: it logs the overlay's asset uri
 * and lifecycle state, then empties the shared bitmap pool.
 */
package com.jalrevex.elviajero2014.content;

import com.jalrevex.elviajero2014.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.foliomodel.Overlay;
import com.jalrevex.elviajero2014.image.BitmapPool;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MemoryManager {

    private final BitmapPool _bitmapPool;

    @Inject
    public MemoryManager(BitmapPool bitmapPool) {
        _bitmapPool = bitmapPool;
    }

    /**
     * Frees the pooled bitmaps so the next decode has room.
     */
    public void onOutOfMemory(Overlay overlay, IContentLifecycle.LifecycleState lifecycleState) {
        // The overlay and its asset must be non-null, since the asset uri is read for the message.
        DpsLog.w(DpsLogCategory.BITMAP_POOLING, "Out of memory decoding %s (%s); draining the bitmap pool", overlay.asset.uri, lifecycleState);
        _bitmapPool.drain();
    }
}
