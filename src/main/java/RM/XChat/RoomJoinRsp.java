/*
 * Defines the response message to a room-join request, with a result code, a reason text and a
 * 64-bit unique id, and the Wire protobuf adapter that turns it into bytes and back. Instances are
 * immutable: to change one, copy it with newBuilder(), set fields on the Builder and call build().
 * Decoding runs through the Builder too. Tags it does not know are kept as unknown fields, written
 * out again on encode and counted in equality and hashing.
 */
package RM.XChat;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Answer to RoomJoinReq.
 */
public final class RoomJoinRsp extends Message<RoomJoinRsp, RoomJoinRsp.Builder> {
    /**
     * Every instance passes this adapter to Message, so size, encode, decode and redact all go
     * through the private class below.
     */
    public static final ProtoAdapter<RoomJoinRsp> ADAPTER = new ProtoAdapter_RoomJoinRsp();

    private static final long serialVersionUID = 0L;

    /**
     * Tag numbers are the wire contract: changing 1, 2 or 3 breaks decoding of bytes written by
     * peers that use the old numbers.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer resultCode;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String reason;

    /**
     * A uint64 is held in a signed Long, so wire values above 2^63-1 read back as negative
     * numbers.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    public RoomJoinRsp(Integer resultCode, String reason, Long uniqueId) {
        // Starts with no unknown fields.
        this(resultCode, reason, uniqueId, ByteString.EMPTY);
    }

    public RoomJoinRsp(Integer resultCode, String reason, Long uniqueId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.resultCode = resultCode;
        this.reason = reason;
        this.uniqueId = uniqueId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.resultCode = resultCode;
        builder.reason = reason;
        builder.uniqueId = uniqueId;
        // Carries unknown fields into the copy, so build() on an unchanged builder gives an equal
        // message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomJoinRsp)) return false;
        RoomJoinRsp o = (RoomJoinRsp) other;
        // Unknown fields count in equality, so two messages with the same known fields but
        // different extra tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(resultCode, o.resultCode)
                && Internal.equals(reason, o.reason)
                && Internal.equals(uniqueId, o.uniqueId);
    }

    @Override
    public int hashCode() {
        // The cached hash lives in Message and 0 means not yet computed. A message whose hash
        // really is 0 recomputes it on every call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (resultCode != null ? resultCode.hashCode() : 0);
            result = result * 37 + (reason != null ? reason.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (resultCode != null) builder.append(", resultCode=").append(resultCode);
        if (reason != null) builder.append(", reason=").append(reason);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        // Each present field adds a leading ", ", and the first two characters are then replaced
        // with the prefix. For example, resultCode=0 and uniqueId=5 give
        // "RoomJoinRsp{resultCode=0, uniqueId=5}". With no fields set, the replace call on an
        // empty builder still yields "RoomJoinRsp{}".
        return builder.replace(0, 2, "RoomJoinRsp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RoomJoinRsp, Builder> {
        public Integer resultCode;
        public String reason;
        public Long uniqueId;

        public Builder() {
        }

        public Builder resultCode(Integer resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        @Override
        public RoomJoinRsp build() {
            return new RoomJoinRsp(resultCode, reason, uniqueId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RoomJoinRsp extends ProtoAdapter<RoomJoinRsp> {
        ProtoAdapter_RoomJoinRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomJoinRsp.class);
        }

        @Override
        public int encodedSize(RoomJoinRsp value) {
            // Must add up exactly what encode writes. A null field costs nothing, but a present 0
            // is still written. For example, resultCode=0 and uniqueId=5 take 2 bytes each (tag
            // plus one-byte varint), so the size is 4. A negative resultCode takes a 10-byte
            // varint.
            return (value.resultCode != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.resultCode) : 0)
                + (value.reason != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.uniqueId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomJoinRsp value) throws IOException {
            if (value.resultCode != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.resultCode);
            if (value.reason != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.uniqueId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomJoinRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.resultCode(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.reason(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    // Unknown tags are read raw with their wire encoding so encode can write them
                    // back unchanged.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RoomJoinRsp redact(RoomJoinRsp value) {
            Builder builder = value.newBuilder();
            // No field is marked redacted, so only the unknown fields are dropped.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
