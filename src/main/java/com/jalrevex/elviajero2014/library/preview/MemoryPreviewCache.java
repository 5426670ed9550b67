/*
 * Holds decoded previews in a map keyed by descriptor. The map owns one reference to each bitmap,
 * and every bitmap returned to a caller carries a reference the caller must release.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps previews in memory, holding one reference on each.
 */
public class MemoryPreviewCache implements PreviewCache {

    /**
     * Guarded by this object's lock through the synchronized methods.
     */
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<>();

    @Override
    public synchronized RefCountedBitmap getPreview(final PreviewDescriptor descriptor) {
        final RefCountedBitmap bitmap = _previews.get(descriptor);
        if (bitmap != null) {
            // A reference is taken for the caller; the map keeps its own.
            bitmap.retain();
        }
        return bitmap;
    }

    @Override
    public synchronized void cachePreview(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor) {
        // The cache takes its own reference, so the caller may release theirs after the call.
        bitmap.retain();
        final RefCountedBitmap replaced = _previews.put(descriptor, bitmap);
        if (replaced != null) {
            // Caching the same descriptor again drops the map's reference to the bitmap it
            // replaces.
            replaced.release();
        }
    }

    @Override
    public synchronized void trimCache(final List<Folio> foliosToKeep) {
        for (Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> i = _previews.entrySet().iterator(); i.hasNext(); ) {
            final Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = i.next();
            // contains relies on Folio equality. Removal through the iterator keeps the loop valid
            // while the entry's reference is released.
            if (!foliosToKeep.contains(entry.getKey().folio)) {
                i.remove();
                entry.getValue().release();
            }
        }
    }
}
