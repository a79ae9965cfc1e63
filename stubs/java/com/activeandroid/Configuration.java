// Stand-in for ActiveAndroid's Configuration (com.activeandroid): the context and the database
// file name ActiveAndroid.initialize opens.
package com.activeandroid;

import android.content.Context;

/**
 * Keeps only the context and database name; ActiveAndroid's builder also carries a version, model
 * classes and cache size.
 */
public class Configuration {
    final Context context;
    final String databaseName;

    private Configuration(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public static class Builder {
        private final Context context;
        private String databaseName = "Application.db";

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(context, databaseName);
        }
    }
}
