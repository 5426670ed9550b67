/*
 * Creates and opens the app's SQLite database through OrmLite, with one table for each class in
 * TABLES. Both onCreate and onUpgrade run the same create-if-missing loop. So an upgrade adds
 * tables for newly listed classes but leaves existing tables and their columns as they are.
 */
package com.jalrevex.elviajero2014.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrevex.elviajero2014.library.preview.FolioPreviewRecord;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Subscription;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's database: folios, subscriptions and cached preview records.
 */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "library.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * A class added here gets its table on a fresh install, or on an existing install once
     * DATABASE_VERSION is raised so that onUpgrade runs.
     */
    private static final Class<?>[] TABLES = {Folio.class, Subscription.class, FolioPreviewRecord.class};

    @Inject
    public ApplicationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked, with its cause kept, because onCreate's
            // signature declares no checked exception.
            throw new IllegalStateException("Unable to create the database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }
}
