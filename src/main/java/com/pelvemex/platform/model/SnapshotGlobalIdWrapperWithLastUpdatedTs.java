/*
 * Adds a last-update time to SnapshotGlobalIdWrapper and passes the creator and uploader ids and
 * the repository to its constructor unchanged. It overrides neither equals nor hashCode, so a set
 * or map of wrappers keeps one entry per snapshot whatever its timestamp.
 */
package com.pelvemex.platform.model;

/**
 * A snapshot id that also carries when it was last updated. It equals a plain
 * {@link SnapshotGlobalIdWrapper} with the same ids; the timestamp takes no part in equals.
 */
public class SnapshotGlobalIdWrapperWithLastUpdatedTs extends SnapshotGlobalIdWrapper {
    private final long lastUpdatedTs;

    public SnapshotGlobalIdWrapperWithLastUpdatedTs(String creatorFilesystemUUID, long creatorSnapshotId,
            String uploaderFilesystemUUID, String repositoryId, long lastUpdatedTs) {
        super(creatorFilesystemUUID, creatorSnapshotId, uploaderFilesystemUUID, repositoryId);
        this.lastUpdatedTs = lastUpdatedTs;
    }

    public long getLastUpdatedTs() {
        return lastUpdatedTs;
    }
}
