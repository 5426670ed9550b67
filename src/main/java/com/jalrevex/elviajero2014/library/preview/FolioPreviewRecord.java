/*
 * ORMLite table recording a cached preview file per folio, orientation and size, with a version
 * number.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.model.Orientation;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable
public class FolioPreviewRecord {

    //For ormlite
    @DatabaseField(generatedId = true)
    protected int _id;

    /**
     * Width, height, folioId and orientation form one combined unique key; version and the file
     * are not part of it.
     */
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;

    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;

    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;

    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;

    @DatabaseField(columnName = "version")
    protected int version = 0;

    /**
     * Stored as a serialized Java object rather than as a path string.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null;

    /**
     * ORMLite needs a no-argument constructor to create objects when reading rows.
     */
    FolioPreviewRecord() {

    }
}
