/*
 * Plain value holder whose fields are public and mutable next to their getters. It defines no
 * equals or hashCode, so two instances with the same values are not equal.
 */
package com.pelvemex.ipc.generated;

/** The id of a snapshot across filesystems: the filesystem that created it and its id there. */
public class SnapshotGlobalId {
	public String creatorFilesystemUUID;
	public long creatorSnapshotId;

	public SnapshotGlobalId(String creatorFilesystemUUID, long creatorSnapshotId) {
		this.creatorFilesystemUUID = creatorFilesystemUUID;
		this.creatorSnapshotId = creatorSnapshotId;
	}

	public String getCreatorFilesystemUUID() {
		return creatorFilesystemUUID;
	}

	public long getCreatorSnapshotId() {
		return creatorSnapshotId;
	}
}
