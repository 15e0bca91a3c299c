// Stand-in for Realm's io.realm.Realm, whose native library does not load on the JVM: one
// in-memory store of objects per process, with the schema version it was last opened at. It does
// for real what the app asks of it: open (migrating an older store), find, store, delete, and run
// transactions.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Realm {
    private static final List<RealmObject> OBJECTS = new ArrayList<>();
    private static long storedSchemaVersion = -1;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(final Context context) {
    }

    public static void setDefaultConfiguration(final RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** Opens the store; a store written at an older schema version is migrated first. */
    public static synchronized Realm getInstance(final RealmConfiguration configuration) {
        final Realm realm = new Realm();
        if (storedSchemaVersion >= 0 && storedSchemaVersion < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("no migration from schema " + storedSchemaVersion
                        + " to " + configuration.schemaVersion);
            }
            configuration.migration.migrate(realm, storedSchemaVersion, configuration.schemaVersion);
        }
        storedSchemaVersion = configuration.schemaVersion;
        return realm;
    }

    public static synchronized boolean deleteRealm(final RealmConfiguration configuration) {
        OBJECTS.clear();
        storedSchemaVersion = -1;
        return true;
    }

    public void executeTransaction(final Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    /** Stores the object, replacing a stored one of its class with the same primary key. */
    public void insertOrUpdate(final RealmObject object) {
        synchronized (Realm.class) {
            final Field key = primaryKey(object.getClass());
            if (key != null) {
                OBJECTS.removeIf(o -> o.getClass() == object.getClass()
                        && Objects.equals(value(key, o), value(key, object)));
            }
            OBJECTS.add(object);
        }
    }

    public <E extends RealmObject> List<E> findAll(final Class<E> type) {
        synchronized (Realm.class) {
            final List<E> found = new ArrayList<>();
            for (final RealmObject o : OBJECTS) {
                if (type.isInstance(o)) {
                    found.add(type.cast(o));
                }
            }
            return found;
        }
    }

    public void delete(final Class<? extends RealmObject> type) {
        synchronized (Realm.class) {
            OBJECTS.removeIf(type::isInstance);
        }
    }

    public void deleteAll() {
        synchronized (Realm.class) {
            OBJECTS.clear();
        }
    }

    public void close() {
    }

    private static Field primaryKey(final Class<?> type) {
        for (final Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object value(final Field field, final Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
