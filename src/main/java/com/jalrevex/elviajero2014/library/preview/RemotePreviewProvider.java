/*
 * Downloads a folio's preview bytes from the distribution service, decodes them and scales the
 * result to the descriptor's width and height. It returns null when no bytes come back or decoding
 * gives no bitmap.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.distribution.DistributionService;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;

/**
 * Fetches a folio's cover from the distribution server and scales it to the descriptor's size.
 */
public class RemotePreviewProvider implements PreviewProvider {

    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(final DistributionService distributionService, final BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(final PreviewDescriptor descriptor) throws Exception {
        final byte[] image = _distributionService.getPreviewImage(descriptor.folio);
        if (image == null) {
            return null;
        }

        final RefCountedBitmap decoded = _bitmapFactory.decodeByteArray(image, 0, image.length);
        if (decoded == null) {
            return null;
        }

        final RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(decoded, descriptor.dimensions.width, descriptor.dimensions.height);
        // When the factory returns the decoded bitmap itself, that bitmap is not released, because
        // its reference is the one returned to the caller.
        if (scaled != decoded) {
            decoded.release();
        }
        return scaled;
    }
}
