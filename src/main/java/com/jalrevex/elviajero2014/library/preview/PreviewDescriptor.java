/*
 * Identifies a cached preview by folio, orientation and pixel size, and serves as the key for both
 * preview caches. The height is derived from the width.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.foliomodel.Dimension;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;
import com.google.common.base.Objects;

/**
 * Which preview is wanted: a folio's cover in an orientation at a size. Covers are 3:4 in
 * portrait and 4:3 in landscape, so the width gives the height.
 */
public class PreviewDescriptor {

    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(final Folio folio, final Orientation orientation, final int width) {
        this.folio = folio;
        this.orientation = orientation;
        // Integer division truncates the height. For example, width 300 gives 400 in portrait and
        // 225 in landscape, and width 301 in portrait gives 1204 / 3 = 401.
        this.dimensions = new Dimension(width, orientation == Orientation.PORTRAIT ? width * 4 / 3 : width * 3 / 4);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PreviewDescriptor)) {
            return false;
        }
        final PreviewDescriptor descriptor = (PreviewDescriptor) other;
        // Two descriptors built from the same folio, orientation and width are equal, so the
        // memory cache finds an entry made by another caller.
        return Objects.equal(folio, descriptor.folio) && orientation == descriptor.orientation && dimensions.equals(descriptor.dimensions);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps HashMap lookups
        // consistent with equality.
        return Objects.hashCode(folio, orientation, dimensions);
    }

    @Override
    public String toString() {
        return folio + " " + orientation + " " + dimensions;
    }
}
