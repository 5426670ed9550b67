/*
 * Stores the injected helper in a static field so model classes can fetch DAOs through the static
 * getDao without holding an instance. An instance must be constructed before any getDao call, or
 * _helper is still null and the call fails.
 */
package com.jalrevex.elviajero2014.persistence;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the application database's DAOs to the persisted model classes.
 */
@Singleton
public class PersistenceManager {

    private static ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager(ApplicationOpenHelper helper) {
        _helper = helper;
    }

    public static <T, ID> Dao<T, ID> getDao(Class<T> type) throws SQLException {
        return _helper.getDao(type);
    }
}
