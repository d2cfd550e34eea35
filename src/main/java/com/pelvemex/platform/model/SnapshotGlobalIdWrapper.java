/*
 * Value type naming a snapshot by the filesystem that created it and its id there, plus the
 * uploader filesystem and repository holding it, both defaulting to "local". Static helpers
 * convert to and from the IPC SnapshotGlobalId, which carries only the creator UUID and id, so
 * location fields are dropped one way and supplied by the caller the other. Older bare Long ids
 * are also accepted, and Gson parses JSON into this type. equals and hashCode treat both
 * filesystem UUIDs case-insensitively and repositoryId exactly, and equals also accepts
 * SnapshotGlobalIdWrapperWithLastUpdatedTs instances.
 */
package com.pelvemex.platform.model;

import com.google.gson.Gson;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.pelvemex.ipc.generated.SnapshotGlobalId;
import com.pelvemex.platform.dataTransfer.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@XStreamAlias("SnapshotGlobalIdWrapper")
public class SnapshotGlobalIdWrapper implements Serializable {
    protected String creatorFilesystemUUID;
    /**
     * The value -1 marks an unusable id; see the null branch of the IPC constructor and isValid.
     */
    protected long creatorSnapshotId;
    protected String uploaderFilesystemUUID;
    protected String repositoryId;

    /**
     * Assumes a local snapshot; the four-argument constructor calls this one and then overwrites
     * both location fields.
     */
    public SnapshotGlobalIdWrapper(String creatorFilesystemUUID, long creatorSnapshotId) {
        this.creatorFilesystemUUID = creatorFilesystemUUID;
        this.creatorSnapshotId = creatorSnapshotId;
        this.uploaderFilesystemUUID = "local";
        this.repositoryId = "local";
    }

    public SnapshotGlobalIdWrapper(SnapshotGlobalId fsSnapshotGlobalId) {
        if (fsSnapshotGlobalId != null) {
            this.creatorFilesystemUUID = fsSnapshotGlobalId.creatorFilesystemUUID;
            this.creatorSnapshotId = fsSnapshotGlobalId.creatorSnapshotId;
            this.uploaderFilesystemUUID = "local";
            this.repositoryId = "local";
        } else {
            // A null IPC id yields an empty UUID and id -1, which isValid reports as false,
            // instead of throwing.
            this.creatorFilesystemUUID = "";
            this.creatorSnapshotId = -1;
            this.uploaderFilesystemUUID = "local";
            this.repositoryId = "local";
        }
    }

    public SnapshotGlobalIdWrapper(
            String creatorFilesystemUUID,
            long creatorSnapshotId,
            String uploaderFilesystemUUID,
            String repositoryId) {
        this(creatorFilesystemUUID, creatorSnapshotId);
        this.uploaderFilesystemUUID = uploaderFilesystemUUID;
        this.repositoryId = repositoryId;
    }

    public String getUploaderFilesystemUUID() {
        return uploaderFilesystemUUID;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public String getCreatorFilesystemUUID() {
        return creatorFilesystemUUID;
    }

    public long getCreatorSnapshotId() {
        return creatorSnapshotId;
    }

    public void setUploaderFilesystemUUID(String id) {
        uploaderFilesystemUUID = id;
    }

    public void setRepositoryId(String repoId) {
        repositoryId = repoId;
    }

    /**
     * Only the id is checked, so an empty or null creator UUID still counts as valid.
     */
    public boolean isValid() {
        return creatorSnapshotId != -1;
    }

    /**
     * Uploader and repository are not part of the IPC id and are dropped here.
     */
    public SnapshotGlobalId toSnapshotGlobalId() {
        return new SnapshotGlobalId(creatorFilesystemUUID, creatorSnapshotId);
    }

    /**
     * Reads entry 6 of the result map, which may hold tuples of wrappers, of bare Long ids or of
     * IPC SnapshotGlobalId values, and returns wrapper tuples. Generic casts are unchecked, so
     * each form is tried in turn and a ClassCastException from its first element moves on to the
     * next. If entry 6 is absent, null is returned.
     */
    public static List<Tuple<SnapshotGlobalIdWrapper, String>> toObjectSnapshotIdTupleList(Map<Integer, Object> resultMap) {
        List<Tuple<SnapshotGlobalIdWrapper, String>> ret = new ArrayList<Tuple<SnapshotGlobalIdWrapper, String>>();

        try {
            List<Tuple<SnapshotGlobalIdWrapper, String>> wrapperIdList = (List<Tuple<SnapshotGlobalIdWrapper, String>>) resultMap.get(6);
            // The cast above is unchecked, so an id of another form is only caught here.
            if (CollectionUtils.isNotEmpty(wrapperIdList)) {
                SnapshotGlobalIdWrapper.class.cast(wrapperIdList.get(0).getT0());
            }
            ret = wrapperIdList;
        } catch (ClassCastException e) {
            try {
                List<Tuple<Long, String>> legacySnapshotIdList = (List<Tuple<Long, String>>) resultMap.get(6);

                // For a list of another form, the first element's unboxing throws before anything
                // is added to ret.
                for (Tuple<Long, String> t : legacySnapshotIdList) {
                    // Legacy Long ids get an empty creator UUID and the default local uploader and
                    // repository.
                    ret.add(new Tuple<SnapshotGlobalIdWrapper, String>(new SnapshotGlobalIdWrapper("", t.getT0()), t.getT1()));
                }

            } catch (ClassCastException e2) {
                List<Tuple<SnapshotGlobalId, String>> ipcGlobalIdList = (List<Tuple<SnapshotGlobalId, String>>) resultMap.get(6);
                for (Tuple<SnapshotGlobalId, String> t : ipcGlobalIdList) {
                    // A null SnapshotGlobalId in a tuple becomes an invalid wrapper through the
                    // null branch of the constructor.
                    ret.add(new Tuple<SnapshotGlobalIdWrapper, String>(new SnapshotGlobalIdWrapper(t.getT0()), t.getT1()));
                }
            }
        }

        return ret;
    }

    /**
     * Accepts a wrapper, returned as the same object, a bare Long id, given an empty creator UUID
     * and local location, or null. Anything else fails the assert when assertions are enabled and
     * otherwise throws IllegalArgumentException.
     */
    public static SnapshotGlobalIdWrapper toSnapshotGlobalIdWrapper(Object obj) {
        SnapshotGlobalIdWrapper ret = null;
        if (obj == null) {
            return null;
        } else if (obj instanceof SnapshotGlobalIdWrapper) {
            ret = (SnapshotGlobalIdWrapper) obj;

        } else if (obj instanceof Long) {
            Long snapshotId = (Long) obj;
            ret = new SnapshotGlobalIdWrapper("", snapshotId.longValue());

        } else {
            assert (false);
            throw new IllegalArgumentException(obj.getClass().getSimpleName() +
                    " is not supported.");
        }

        return ret;
    }

    public static SnapshotGlobalIdWrapper toSnapshotGlobalIdWrapper(SnapshotGlobalId obj) {
        // Null is the only argument that skips this branch.
        if (obj instanceof SnapshotGlobalId) {
            return new SnapshotGlobalIdWrapper(obj.getCreatorFilesystemUUID(), obj.getCreatorSnapshotId());

        }

        assert (false);
        throw new IllegalArgumentException(obj.getClass().getSimpleName() +
                " is not supported.");
    }

    public static SnapshotGlobalIdWrapper toSnapshotGlobalIdWrapper(SnapshotGlobalId obj, String snapshotCloudBackupInfo) {
        if (obj instanceof SnapshotGlobalId) {
            // The JSON string supplies uploader and repository, so null is rejected before
            // parsing.
            if (snapshotCloudBackupInfo == null) {
                throw new IllegalArgumentException("snapshotCloudBackupInfo cannot be null");
            }
            SnapshotCloudBackupInfo backupInfo = SnapshotCloudBackupInfo.fromJsonString(snapshotCloudBackupInfo);
            return new SnapshotGlobalIdWrapper(obj.getCreatorFilesystemUUID(), obj.getCreatorSnapshotId(),
                    backupInfo.getUploaderFilesystemUUID(), backupInfo.getRepositoryId());

        }

        assert (false);
        throw new IllegalArgumentException(obj.getClass().getSimpleName() +
                " is not supported.");
    }

    public static SnapshotGlobalIdWrapper toSnapshotGlobalIdWrapper(SnapshotGlobalId obj,
            String uploaderFilesystemUUID,
            String repositoryId) {
        if (obj instanceof SnapshotGlobalId) {
            return new SnapshotGlobalIdWrapper(obj.getCreatorFilesystemUUID(), obj.getCreatorSnapshotId(),
                    uploaderFilesystemUUID, repositoryId);

        }

        assert (false);
        throw new IllegalArgumentException(obj.getClass().getSimpleName() +
                " is not supported.");
    }

    /**
     * Null or empty input gives an empty list; each wrapper's uploader and repository are dropped.
     */
    public static List<SnapshotGlobalId> toSnapshotGlobalIds(Collection<SnapshotGlobalIdWrapper> wrappers) {
        List<SnapshotGlobalId> globalIds = new ArrayList<SnapshotGlobalId>();
        if (CollectionUtils.isNotEmpty(wrappers)) {
            for (SnapshotGlobalIdWrapper wrapper : wrappers) {
                globalIds.add(new SnapshotGlobalId(wrapper.creatorFilesystemUUID, wrapper.creatorSnapshotId));
            }
        }
        return globalIds;
    }

    /**
     * Every id gets the same uploader and repository; null or empty input gives an empty list.
     */
    public static List<SnapshotGlobalIdWrapper> toSnapshotGlobalIdWrappers(List<SnapshotGlobalId> globalIds,
            String uploaderFilesystemUUID,
            String repositoryId) {
        List<SnapshotGlobalIdWrapper> wrappers = new ArrayList<SnapshotGlobalIdWrapper>();
        if (CollectionUtils.isNotEmpty(globalIds)) {
            for (SnapshotGlobalId globalId : globalIds) {
                wrappers.add(new SnapshotGlobalIdWrapper(globalId.creatorFilesystemUUID, globalId.creatorSnapshotId,
                        uploaderFilesystemUUID, repositoryId));
            }
        }
        return wrappers;
    }

    @Override
    public String toString() {
        return "SnapshotGlobalIdWrapper [creatorFilesystemUUID=" + creatorFilesystemUUID + ", creatorSnapshotId="
                + creatorSnapshotId + ", uploaderFilesystemUUID=" + uploaderFilesystemUUID + ", repositoryId="
                + repositoryId + "]";
    }

    public static SnapshotGlobalIdWrapper fromJsonString(String json) {
        return new Gson().fromJson(json, SnapshotGlobalIdWrapper.class);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // filesystem UUIDs are lowercased to match the case-insensitive equals()
        result = prime * result + ((creatorFilesystemUUID == null) ? 0 : StringUtils.lowerCase(creatorFilesystemUUID).hashCode());
        result = prime * result + ((uploaderFilesystemUUID == null) ? 0 : StringUtils.lowerCase(uploaderFilesystemUUID).hashCode());
        result = prime * result + ((repositoryId == null) ? 0 : repositoryId.hashCode());
        // The long id is folded into an int by xoring its high and low halves; for example id 5
        // contributes 5, since its high half is zero.
        result = prime * result + (int) (creatorSnapshotId ^ (creatorSnapshotId >>> 32));

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Returns false only when obj is neither this class,
        // SnapshotGlobalIdWrapperWithLastUpdatedTs nor SnapshotGlobalIdWrapper. A plain wrapper
        // and a timestamped one holding the same four values therefore compare equal.
        if ((getClass() != obj.getClass()) &&
                (obj.getClass() != SnapshotGlobalIdWrapperWithLastUpdatedTs.class) &&
                (obj.getClass() != SnapshotGlobalIdWrapper.class)) {
            return false;
        }
        SnapshotGlobalIdWrapper other = (SnapshotGlobalIdWrapper) obj;
        if (creatorFilesystemUUID == null) {
            if (other.creatorFilesystemUUID != null) {
                return false;
            }
        } else {
            if (!creatorFilesystemUUID.equalsIgnoreCase(other.creatorFilesystemUUID)) {
                return false;
            }
        }
        // Like the creator UUID, the uploader UUID is compared case-insensitively, with null equal
        // only to null; repositoryId must match exactly, as in hashCode.
        if (!StringUtils.equalsIgnoreCase(uploaderFilesystemUUID, other.getUploaderFilesystemUUID())) {
            return false;
        }
        if (!StringUtils.equals(repositoryId, other.getRepositoryId())) {
            return false;
        }
        if (creatorSnapshotId != other.creatorSnapshotId) {
            return false;
        }
        return true;
    }

    /**
     * Only the creator UUID and id are printed; for example two ids give "[abc,1],[def,2]". Null
     * or empty input gives "N/A".
     */
    public static String convertIdsToString(Collection<SnapshotGlobalIdWrapper> ids) {
        if(CollectionUtils.isEmpty(ids)) {
            return "N/A";
        }

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for(SnapshotGlobalIdWrapper id : ids) {
            if(!first) {
                builder.append(",");
            }
            builder.append("[").append(id.getCreatorFilesystemUUID()).append(",").append(id.getCreatorSnapshotId()).append("]");
            first = false;
        }

        return builder.toString();
    }
}
