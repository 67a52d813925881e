// Stand-in for Realm's Java API (io.realm): the settings a Realm is opened with.
package io.realm;

public class RealmConfiguration {
    private final String mName;

    private RealmConfiguration(Builder builder) {
        mName = builder.mName;
    }

    public String getRealmFileName() {
        return mName;
    }

    /** The schema version and migration are taken but not kept: no store predates this one. */
    public static class Builder {
        private String mName = "default.realm";

        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
