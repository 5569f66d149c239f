package dalteza;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Progress of a sync run (SyncRunner calls onError, onGroupComplete and onComplete). Listeners
 * take the calls under the names they know: an error also reaches onFailed; a group's end also
 * reaches onProcessSynced, onSuccess(groupId), onUpdate, onRefresh, onResponse and onProgress;
 * the whole run's end also reaches onAllSynced, onSuccess() and onCompleted.
 */
public interface SyncCallback {
    default void onError(@NotNull String error) {
        onFailed(error);
    }

    default void onGroupComplete(@Nullable String groupId) {
        onProcessSynced(groupId);
        onSuccess(groupId);
        onUpdate(groupId);
        onRefresh(groupId);
        onResponse(groupId);
        onProgress(groupId);
    }

    default void onComplete() {
        onAllSynced();
        onSuccess();
        onCompleted();
    }

    default void onFailed(@NotNull String error) {
    }

    default void onProcessSynced(@Nullable String processName) {
    }

    default void onSuccess(@Nullable String results) {
    }

    default void onUpdate(@Nullable String message) {
    }

    default void onRefresh(@Nullable String message) {
    }

    default void onResponse(@Nullable String response) {
    }

    default void onAllSynced() {
    }

    default void onSuccess() {
    }

    default void onCompleted() {
    }

    default void onMessage(@Nullable String uiMessage) {
    }

    default void onProgress(@Nullable String message) {
        onMessage(message);
    }
}
