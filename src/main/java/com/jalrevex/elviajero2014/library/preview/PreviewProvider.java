package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.image.RefCountedBitmap;

/**
 * A source of previews.
 */
public interface PreviewProvider {

    /**
     * The preview, with one reference for the caller to release, or null when there is none.
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}
