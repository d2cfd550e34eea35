package com.pelvemex.ipc.generated;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The id of a snapshot across filesystems: the filesystem that created it and its id there.
 * Written in the shape the Thrift compiler gives for the struct
 * {@code struct SnapshotGlobalId { 1: string creatorFilesystemUUID, 2: i64 creatorSnapshotId }}.
 */
public class SnapshotGlobalId implements TBase<SnapshotGlobalId, SnapshotGlobalId._Fields> {
	private static final TStruct STRUCT_DESC = new TStruct("SnapshotGlobalId");
	private static final TField CREATOR_FILESYSTEM_UUID_FIELD_DESC =
			new TField("creatorFilesystemUUID", TType.STRING, (short) 1);
	private static final TField CREATOR_SNAPSHOT_ID_FIELD_DESC =
			new TField("creatorSnapshotId", TType.I64, (short) 2);

	public String creatorFilesystemUUID;
	public long creatorSnapshotId;
	private boolean creatorSnapshotIdIsSet;

	public enum _Fields implements TFieldIdEnum {
		CREATOR_FILESYSTEM_UUID((short) 1, "creatorFilesystemUUID"),
		CREATOR_SNAPSHOT_ID((short) 2, "creatorSnapshotId");

		private final short thriftId;
		private final String fieldName;

		_Fields(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return thriftId;
		}

		@Override
		public String getFieldName() {
			return fieldName;
		}
	}

	public SnapshotGlobalId(String creatorFilesystemUUID, long creatorSnapshotId) {
		this.creatorFilesystemUUID = creatorFilesystemUUID;
		this.creatorSnapshotId = creatorSnapshotId;
		this.creatorSnapshotIdIsSet = true;
	}

	public String getCreatorFilesystemUUID() {
		return creatorFilesystemUUID;
	}

	public long getCreatorSnapshotId() {
		return creatorSnapshotId;
	}

	@Override
	public _Fields fieldForId(int fieldId) {
		switch (fieldId) {
		case 1:
			return _Fields.CREATOR_FILESYSTEM_UUID;
		case 2:
			return _Fields.CREATOR_SNAPSHOT_ID;
		default:
			return null;
		}
	}

	@Override
	public boolean isSet(_Fields field) {
		return field == _Fields.CREATOR_FILESYSTEM_UUID ? creatorFilesystemUUID != null : creatorSnapshotIdIsSet;
	}

	@Override
	public Object getFieldValue(_Fields field) {
		return field == _Fields.CREATOR_FILESYSTEM_UUID ? creatorFilesystemUUID : (Object) creatorSnapshotId;
	}

	@Override
	public void setFieldValue(_Fields field, Object value) {
		if (field == _Fields.CREATOR_FILESYSTEM_UUID) {
			creatorFilesystemUUID = (String) value;
		} else {
			creatorSnapshotIdIsSet = value != null;
			creatorSnapshotId = value == null ? 0 : (Long) value;
		}
	}

	@Override
	public SnapshotGlobalId deepCopy() {
		SnapshotGlobalId copy = new SnapshotGlobalId(creatorFilesystemUUID, creatorSnapshotId);
		copy.creatorSnapshotIdIsSet = creatorSnapshotIdIsSet;
		return copy;
	}

	@Override
	public void clear() {
		creatorFilesystemUUID = null;
		creatorSnapshotId = 0;
		creatorSnapshotIdIsSet = false;
	}

	@Override
	public int compareTo(SnapshotGlobalId other) {
		if (creatorFilesystemUUID == null || other.creatorFilesystemUUID == null) {
			int byNull = Boolean.compare(creatorFilesystemUUID != null, other.creatorFilesystemUUID != null);
			if (byNull != 0) {
				return byNull;
			}
		} else {
			int byUuid = creatorFilesystemUUID.compareTo(other.creatorFilesystemUUID);
			if (byUuid != 0) {
				return byUuid;
			}
		}
		return Long.compare(creatorSnapshotId, other.creatorSnapshotId);
	}

	/**
	 * Reads the fields by id; a field of another id or type is skipped.
	 */
	@Override
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			if (field.id == 1 && field.type == TType.STRING) {
				creatorFilesystemUUID = iprot.readString();
			} else if (field.id == 2 && field.type == TType.I64) {
				creatorSnapshotId = iprot.readI64();
				creatorSnapshotIdIsSet = true;
			} else {
				TProtocolUtil.skip(iprot, field.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		if (creatorFilesystemUUID != null) {
			oprot.writeFieldBegin(CREATOR_FILESYSTEM_UUID_FIELD_DESC);
			oprot.writeString(creatorFilesystemUUID);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldBegin(CREATOR_SNAPSHOT_ID_FIELD_DESC);
		oprot.writeI64(creatorSnapshotId);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	@Override
	public String toString() {
		return "SnapshotGlobalId(creatorFilesystemUUID:" + creatorFilesystemUUID + ", creatorSnapshotId:"
				+ creatorSnapshotId + ")";
	}
}
