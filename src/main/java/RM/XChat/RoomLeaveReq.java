/*
 * Defines the request message to leave a room, carrying the room's 64-bit unique id, and the Wire
 * adapter that serialises it. It follows the same pattern as the join response: an immutable
 * message, a Builder for copies and decoding, and unknown tags kept through a decode and
 * re-encode.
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
 * Leaves the joined room.
 */
public final class RoomLeaveReq extends Message<RoomLeaveReq, RoomLeaveReq.Builder> {
    /**
     * Used by the constructor, by encode, by decode and by redact.
     */
    public static final ProtoAdapter<RoomLeaveReq> ADAPTER = new ProtoAdapter_RoomLeaveReq();

    private static final long serialVersionUID = 0L;

    /**
     * The single field on tag 1. Its number must stay as it is for compatibility with existing
     * encodings.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    public RoomLeaveReq(Long uniqueId) {
        this(uniqueId, ByteString.EMPTY);
    }

    public RoomLeaveReq(Long uniqueId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uniqueId = uniqueId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.uniqueId = uniqueId;
        // Copying unknown fields makes the rebuilt request equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomLeaveReq)) return false;
        RoomLeaveReq o = (RoomLeaveReq) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(uniqueId, o.uniqueId);
    }

    @Override
    public int hashCode() {
        // Computed once and stored in Message. A result of 0 is never cached and is recomputed on
        // each call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        // With uniqueId 7 this gives "RoomLeaveReq{uniqueId=7}". With no id, replace on the empty
        // builder gives "RoomLeaveReq{}".
        return builder.replace(0, 2, "RoomLeaveReq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RoomLeaveReq, Builder> {
        public Long uniqueId;

        public Builder() {
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        @Override
        public RoomLeaveReq build() {
            return new RoomLeaveReq(uniqueId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RoomLeaveReq extends ProtoAdapter<RoomLeaveReq> {
        ProtoAdapter_RoomLeaveReq() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomLeaveReq.class);
        }

        @Override
        public int encodedSize(RoomLeaveReq value) {
            // Has to match encode byte for byte: with no id only the unknown fields are counted,
            // and uniqueId 5 adds 2 bytes.
            return (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uniqueId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomLeaveReq value) throws IOException {
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uniqueId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomLeaveReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    // Any tag other than 1 is kept raw, so a message from a newer peer passes
                    // through without losing data.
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
        public RoomLeaveReq redact(RoomLeaveReq value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are removed; the id stays.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
