package dalteza;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the server client's database of the configured kind (SQLite: SQLiteDao).
 */
public final class DatabaseProvider {

    public static final String SQLITE = "sqlite";

    @NotNull
    private final String type;

    private DatabaseProvider(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    public static DatabaseProvider create(@NotNull String type) {
        return new DatabaseProvider(type);
    }

    @Nullable
    public SyncDatabase getDatabase(@NotNull Context context, @NotNull String databaseName) {
        if (SQLITE.equals(type)) {
            return SQLiteDao.Companion.getOrCreate(context, databaseName);
        }
        throw new IllegalArgumentException("Unknown database type " + type);
    }
}
