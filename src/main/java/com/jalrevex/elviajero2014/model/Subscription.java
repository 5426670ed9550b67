/*
 * Persistent subscription row in the "subscriptions" table, with a database-generated integer id.
 * Lookups identify a subscription not by that id but by getHashKey, which pairs the product id
 * with the start date. The changed signal belongs to each object and is not stored.
 */
package com.jalrevex.elviajero2014.model;

import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * A subscription to the magazine; a null end date means it is open-ended.
 */
@DatabaseTable(tableName = "subscriptions")
public class Subscription {

    /**
     * Assigned by the database on insert. A new object holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String productId;
    @DatabaseField
    Date startDate;
    @DatabaseField
    Date endDate;

    private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();

    /**
     * No-argument constructor for ORMLite to build rows.
     */
    Subscription() {
    }

    public Subscription(String productId, Date startDate, Date endDate) {
        this.productId = productId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public static Dao<Subscription, Integer> getDao() throws SQLException {
        return PersistenceManager.getDao(Subscription.class);
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public SubscriptionHashKey getHashKey() {
        // Returns a new key object on each call. Keys are compared by value, so they work as hash
        // map or set keys.
        return new SubscriptionHashKey(productId, startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * A subscription is identified by its product and start date.
     */
    public static class SubscriptionHashKey {
        private final String _productId;
        private final Date _startDate;

        public SubscriptionHashKey(String productId, Date startDate) {
            _productId = productId;
            _startDate = startDate;
        }

        @Override
        public boolean equals(Object other) {
            // Two subscriptions for the same product with the same start date match even when
            // their end dates differ. Null fields match null.
            return other instanceof SubscriptionHashKey
                    && Objects.equal(_productId, ((SubscriptionHashKey) other)._productId)
                    && Objects.equal(_startDate, ((SubscriptionHashKey) other)._startDate);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares.
            return Objects.hashCode(_productId, _startDate);
        }
    }
}
