package com.pelvemex.platform.model;

import static org.junit.Assert.assertEquals;

import com.pelvemex.ipc.generated.SnapshotGlobalId;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SnapshotGlobalIdWrapperTest {

    @Test
    public void convertsFromThriftLegacyAndBackupInfoAndBack() {
        SnapshotGlobalId thrift = new SnapshotGlobalId("FS-A", 7);
        SnapshotGlobalIdWrapper w = new SnapshotGlobalIdWrapper(thrift);
        SnapshotGlobalId back = w.toSnapshotGlobalId();
        assertEquals("FS-A", back.creatorFilesystemUUID);
        assertEquals(7, back.creatorSnapshotId);

        SnapshotGlobalIdWrapper legacy = SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper((Object) Long.valueOf(9));
        assertEquals("", legacy.toSnapshotGlobalId().getCreatorFilesystemUUID());
        assertEquals(9, legacy.toSnapshotGlobalId().getCreatorSnapshotId());

        SnapshotGlobalIdWrapper cloud = SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper(thrift,
                "{\"uploaderFilesystemUUID\":\"FS-B\",\"repositoryId\":\"repo1\"}");
        assertEquals(new SnapshotGlobalIdWrapper("FS-A", 7, "FS-B", "repo1"), cloud);
        SnapshotGlobalId cloudBack = SnapshotGlobalIdWrapper.toSnapshotGlobalIds(Arrays.asList(cloud)).get(0);
        assertEquals("FS-A", cloudBack.getCreatorFilesystemUUID());
        assertEquals(7, cloudBack.getCreatorSnapshotId());
    }

    @Test
    public void equalsIgnoresUuidCaseAndTimestampSubclass() {
        SnapshotGlobalIdWrapper upper = new SnapshotGlobalIdWrapper("FS-A", 7, "FS-B", "repo1");
        SnapshotGlobalIdWrapper lower = new SnapshotGlobalIdWrapper("fs-a", 7, "fs-b", "repo1");
        assertEquals(upper, lower);
        assertEquals(upper.hashCode(), lower.hashCode());

        SnapshotGlobalIdWrapper withTs = new SnapshotGlobalIdWrapperWithLastUpdatedTs("FS-A", 7, "FS-B", "repo1", 1000L);
        assertEquals(upper, withTs);
        assertEquals(withTs, upper);
    }

    @Test
    public void listsIdsAsBracketedPairs() {
        List<SnapshotGlobalIdWrapper> ids = Arrays.asList(
                new SnapshotGlobalIdWrapper("fs-a", 7), new SnapshotGlobalIdWrapper("fs-b", 8));
        assertEquals("[fs-a,7],[fs-b,8]", SnapshotGlobalIdWrapper.convertIdsToString(ids));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullBackupInfoThrows() {
        SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper(new SnapshotGlobalId("FS-A", 7), (String) null);
    }
}
