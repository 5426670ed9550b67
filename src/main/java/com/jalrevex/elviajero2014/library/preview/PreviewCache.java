package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;

import java.util.List;

/**
 * A store of previews; its lookup is getPreview.
 */
public interface PreviewCache extends PreviewProvider {

    /**
     * The caller keeps its own reference; the memory cache retains one of its own.
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws Exception;

    /**
     * Drops the previews of every folio not in the list.
     */
    void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
