/*
 * Filled from JSON by Gson through fromJsonString, which sets the private fields by reflection
 * from keys of the same names. A key missing from the JSON leaves its field null, unknown keys are
 * ignored, and malformed JSON makes Gson throw JsonSyntaxException.
 */
package com.pelvemex.platform.model;

import com.google.gson.Gson;

/**
 * Where a snapshot was backed up to the cloud: the file system that uploaded it and the
 * repository holding it.
 */
public class SnapshotCloudBackupInfo {
    private String uploaderFilesystemUUID;
    private String repositoryId;

    public static SnapshotCloudBackupInfo fromJsonString(String json) {
        return new Gson().fromJson(json, SnapshotCloudBackupInfo.class);
    }

    public String getUploaderFilesystemUUID() {
        return uploaderFilesystemUUID;
    }

    public String getRepositoryId() {
        return repositoryId;
    }
}
