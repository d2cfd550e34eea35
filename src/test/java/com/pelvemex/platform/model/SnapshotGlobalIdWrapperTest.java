/*
 * Checks how the wrapper is built from a generated Thrift id, from a bare legacy Long, from a
 * Thrift id plus backup-info JSON, and from maps of id tuples. Converting back to Thrift keeps
 * only the creator filesystem UUID and the snapshot id. Equality ignores UUID case and the
 * timestamp subclass, but it counts the uploader fields.
 */
package com.pelvemex.platform.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvemex.ipc.generated.SnapshotGlobalId;
import com.pelvemex.platform.dataTransfer.Tuple;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SnapshotGlobalIdWrapperTest {

    @Test
    public void convertsFromThriftLegacyAndBackupInfoAndBack() {
        SnapshotGlobalId thrift = new SnapshotGlobalId("FS-A", 7);
        SnapshotGlobalIdWrapper w = new SnapshotGlobalIdWrapper(thrift);
        SnapshotGlobalId back = w.toSnapshotGlobalId();
        assertEquals("FS-A", back.creatorFilesystemUUID);
        assertEquals(7, back.creatorSnapshotId);

        // The cast to Object selects that overload. A Long is read as a legacy id with an empty
        // creator UUID.
        SnapshotGlobalIdWrapper legacy = SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper((Object) Long.valueOf(9));
        assertEquals("", legacy.toSnapshotGlobalId().getCreatorFilesystemUUID());
        assertEquals(9, legacy.toSnapshotGlobalId().getCreatorSnapshotId());

        // The creator part comes from the Thrift id; the uploader UUID and the repository come
        // from the JSON.
        SnapshotGlobalIdWrapper cloud = SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper(thrift,
                "{\"uploaderFilesystemUUID\":\"FS-B\",\"repositoryId\":\"repo1\"}");
        assertEquals(new SnapshotGlobalIdWrapper("FS-A", 7, "FS-B", "repo1"), cloud);
        // The way back to Thrift keeps only the creator fields and drops the uploader and the
        // repository.
        SnapshotGlobalId cloudBack = SnapshotGlobalIdWrapper.toSnapshotGlobalIds(Arrays.asList(cloud)).get(0);
        assertEquals("FS-A", cloudBack.getCreatorFilesystemUUID());
        assertEquals(7, cloudBack.getCreatorSnapshotId());
    }

    @Test
    public void equalsIgnoresUuidCaseAndTimestampSubclass() {
        SnapshotGlobalIdWrapper upper = new SnapshotGlobalIdWrapper("FS-A", 7, "FS-B", "repo1");
        SnapshotGlobalIdWrapper lower = new SnapshotGlobalIdWrapper("fs-a", 7, "fs-b", "repo1");
        assertEquals(upper, lower);
        // The hash codes are equal too, so ids that differ only in case fall together in a hash
        // map or set.
        assertEquals(upper.hashCode(), lower.hashCode());

        SnapshotGlobalIdWrapper withTs = new SnapshotGlobalIdWrapperWithLastUpdatedTs("FS-A", 7, "FS-B", "repo1", 1000L);
        assertEquals(upper, withTs);
        // Equality is checked in both directions, and the last-updated timestamp plays no part in
        // either.
        assertEquals(withTs, upper);

        SnapshotGlobalIdWrapper withoutUploader = SnapshotGlobalIdWrapper.fromJsonString(
                "{\"creatorFilesystemUUID\":\"FS-A\",\"creatorSnapshotId\":7}");
        // Parsed without uploader fields, this id differs from upper, so the uploader takes part
        // in equality.
        assertNotEquals(withoutUploader, upper);
    }

    @Test
    public void convertsLegacyAndThriftIdTuples() {
        // A Long in a tuple becomes a legacy wrapper with an empty creator UUID, and the string
        // beside it is kept unchanged.
        List<Tuple<SnapshotGlobalIdWrapper, String>> legacy = SnapshotGlobalIdWrapper.toObjectSnapshotIdTupleList(
                Map.of(6, Arrays.asList(new Tuple<Long, String>(9L, "s9"))));
        assertEquals(new SnapshotGlobalIdWrapper("", 9), legacy.get(0).getT0());
        assertEquals("s9", legacy.get(0).getT1());

        List<Tuple<SnapshotGlobalIdWrapper, String>> thrift = SnapshotGlobalIdWrapper.toObjectSnapshotIdTupleList(
                Map.of(6, Arrays.asList(new Tuple<SnapshotGlobalId, String>(new SnapshotGlobalId("FS-A", 7), "s7"))));
        assertEquals(new SnapshotGlobalIdWrapper("FS-A", 7), thrift.get(0).getT0());
    }

    @Test
    public void listsIdsAsBracketedPairs() {
        List<SnapshotGlobalIdWrapper> ids = Arrays.asList(
                new SnapshotGlobalIdWrapper("fs-a", 7), new SnapshotGlobalIdWrapper("fs-b", 8));
        // Each id prints as [uuid,id], with the UUID as stored (lower case stays lower case), and
        // the ids are joined by commas.
        assertEquals("[fs-a,7],[fs-b,8]", SnapshotGlobalIdWrapper.convertIdsToString(ids));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullBackupInfoThrows() {
        // The String cast selects the overload that takes backup info. Null info throws instead of
        // giving an id without an uploader.
        SnapshotGlobalIdWrapper.toSnapshotGlobalIdWrapper(new SnapshotGlobalId("FS-A", 7), (String) null);
    }
}
