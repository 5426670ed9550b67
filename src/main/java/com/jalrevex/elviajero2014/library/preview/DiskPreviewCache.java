/*
 * Stores preview bitmaps as PNG files in one directory. Each file's folio id, orientation, size
 * and folio version are kept in a FolioPreviewRecord row. Lookups go through RecordManager and
 * decode the file only when the row matches the folio's current version. Writing and trimming are
 * synchronized on the cache. Trimming deletes rows at once and hands file deletion to the
 * background executor.
 */
package com.jalrevex.elviajero2014.library.preview;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps previews as PNG files in its directory, each with a {@link FolioPreviewRecord} row that
 * says which folio version, orientation and size it holds.
 */
public class DiskPreviewCache implements PreviewCache {

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    public DiskPreviewCache(final File directory, final RecordManager recordManager, final FileUtils fileUtils,
                            final StreamFactory streamFactory, final BitmapFactory bitmapFactory, final BackgroundExecutor executor) {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    /**
     * Null when no file holds this preview of the folio's current version.
     */
    @Override
    public RefCountedBitmap getPreview(final PreviewDescriptor descriptor) throws SQLException {
        final FolioPreviewRecord record = _recordManager.find(descriptor);
        // A row for an older version counts as a miss. So does a row whose file was deleted, for
        // example by a trim still running in the background.
        if (record == null || record.version != descriptor.folio.getVersion() || !record.cachedImageFile.exists()) {
            return null;
        }
        // Each hit decodes the file again; nothing is kept in memory here.
        return _bitmapFactory.decodeFile(record.cachedImageFile.getAbsolutePath());
    }

    @Override
    public synchronized void cachePreview(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor) throws Exception {
        // The name joins the folio id, orientation and dimensions, so each descriptor maps to one
        // file. A new version of the same preview overwrites that file.
        final File file = new File(_directory, descriptor.folio.getId() + "_" + descriptor.orientation + "_" + descriptor.dimensions + ".png");
        final OutputStream out = _streamFactory.createFileOutputStream(file);
        try {
            // The quality value 100 has no effect on PNG, which is lossless.
            bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // The row is saved only after the file is fully written and closed. A failed write leaves
        // any old row in place.
        _recordManager.save(descriptor, file);
    }

    /**
     * Rows go at once; their files are deleted in the background.
     */
    @Override
    public synchronized void trimCache(final List<Folio> foliosToKeep) throws InterruptedException {
        try {
            for (final FolioPreviewRecord record : _recordManager.findAll()) {
                // Thread.interrupted clears the flag while checking it, so a trim in progress
                // stops at the next row.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                boolean keep = false;
                // Each row is checked against the whole list by folio id. An empty list deletes
                // every row.
                for (Folio folio : foliosToKeep) {
                    keep |= folio.getId().equals(record.folioId);
                }
                if (!keep) {
                    _recordManager.delete(record);
                    // The row is already gone, so lookups miss at once while the file is deleted
                    // later off this thread.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _fileUtils.delete(record.cachedImageFile);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            // A database failure is logged rather than thrown. Rows deleted before the failure
            // stay deleted.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to trim the preview cache");
        }
    }

    /**
     * The preview records in the application database.
     */
    public static class RecordManager {
        private final ApplicationOpenHelper _helper;

        public RecordManager(final ApplicationOpenHelper helper) {
            _helper = helper;
        }

        /**
         * Fetched from the helper on each call rather than kept in a field.
         */
        private Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
            return _helper.getDao(FolioPreviewRecord.class);
        }

        /**
         * Matches all four key columns: folio id, orientation, width and height. The version is
         * not part of the match, so one row per preview size is reused across versions.
         */
        FolioPreviewRecord find(final PreviewDescriptor descriptor) throws SQLException {
            final Map<String, Object> values = new HashMap<>();
            values.put("folioId", descriptor.folio.getId());
            values.put("orientation", descriptor.orientation);
            values.put("width", descriptor.dimensions.width);
            values.put("height", descriptor.dimensions.height);
            final List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
            // When several rows match, the first one returned is used.
            return records.isEmpty() ? null : records.get(0);
        }

        List<FolioPreviewRecord> findAll() throws SQLException {
            return getDao().queryForAll();
        }

        /**
         * A newer version of the same preview replaces the row.
         */
        void save(final PreviewDescriptor descriptor, final File file) throws SQLException {
            FolioPreviewRecord record = find(descriptor);
            if (record == null) {
                record = new FolioPreviewRecord();
                record.folioId = descriptor.folio.getId();
                record.orientation = descriptor.orientation;
                record.width = descriptor.dimensions.width;
                record.height = descriptor.dimensions.height;
            }
            // The version and file are set on both new and found rows. This makes a re-cached
            // preview take the folio's current version.
            record.version = descriptor.folio.getVersion();
            record.cachedImageFile = file;
            // createOrUpdate inserts a new row or updates the found one by its id.
            getDao().createOrUpdate(record);
        }

        void delete(final FolioPreviewRecord record) throws SQLException {
            getDao().delete(record);
        }
    }
}
