// Stand-in for Realm's io.realm.RealmConfiguration: names a store, its schema version and its
// migration.
package io.realm;

public final class RealmConfiguration {
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(final Builder builder) {
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static final class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        /**
         * A negative version is taken as given in this stub, whereas Realm's builder throws
         * IllegalArgumentException for it.
         */
        public Builder schemaVersion(final long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(final RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
