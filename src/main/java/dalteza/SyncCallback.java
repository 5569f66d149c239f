package dalteza;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Progress of a sync run (SyncRunner). Every listener hears errors; the rest it may take or
 * leave. A group's end also reaches onProcessSynced and onSuccess(groupId); the whole run's end
 * also reaches onAllSynced and onSuccess().
 */
public interface SyncCallback {
    void onError(@NotNull String error);

    default void onGroupComplete(@Nullable String groupId) {
        onProcessSynced(groupId);
        onSuccess(groupId);
    }

    default void onComplete() {
        onAllSynced();
        onSuccess();
    }

    default void onProcessSynced(@Nullable String processName) {
    }

    default void onSuccess(@Nullable String results) {
    }

    default void onAllSynced() {
    }

    default void onSuccess() {
    }

    default void onMessage(@Nullable String uiMessage) {
    }

    default void onProgress(@Nullable String message) {
        onMessage(message);
    }
}
