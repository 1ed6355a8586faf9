/*
 * Holds an immutable protobuf message with six nullable scalars and converts it to and from wire
 * bytes: unsigned 64-bit values under tags 1, 2, 5 and 6, and int32 values under tags 3 and 4. A
 * caller fills the nested Builder and builds. The nested adapter writes only the non-null fields,
 * in tag order, followed by preserved unknown bytes; decoding runs the reverse path through a
 * fresh Builder. No field is checked or defaulted here, so any combination, including all null,
 * builds and encodes.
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
 * Request for earlier messages of the joined room.
 */
public final class HistoryMsgReq extends Message<HistoryMsgReq, HistoryMsgReq.Builder> {
    public static final ProtoAdapter<HistoryMsgReq> ADAPTER = new ProtoAdapter_HistoryMsgReq();

    private static final long serialVersionUID = 0L;

    /**
     * UINT64 on a signed Long writes the 64 bits unchanged, so a negative value encodes as a
     * ten-byte varint and decodes back to the same negative number.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long startTime;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long endTime;

    /**
     * INT32 sign-extends, so a negative count takes ten bytes on the wire while 0 to 127 take one.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer count;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer groupType;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long msgId;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    public HistoryMsgReq(Long startTime, Long endTime, Integer count, Integer groupType, Long msgId, Long uniqueId) {
        this(startTime, endTime, count, groupType, msgId, uniqueId, ByteString.EMPTY);
    }

    public HistoryMsgReq(Long startTime, Long endTime, Integer count, Integer groupType, Long msgId, Long uniqueId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.groupType = groupType;
        this.msgId = msgId;
        this.uniqueId = uniqueId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.startTime = startTime;
        builder.endTime = endTime;
        builder.count = count;
        builder.groupType = groupType;
        builder.msgId = msgId;
        builder.uniqueId = uniqueId;
        // Carries the preserved unknown bytes into the builder so a rebuilt message still
        // re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof HistoryMsgReq)) return false;
        HistoryMsgReq o = (HistoryMsgReq) other;
        // Comparison is null-safe: a null field equals only null, so an unset count differs from
        // count 0.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(startTime, o.startTime)
                && Internal.equals(endTime, o.endTime)
                && Internal.equals(count, o.count)
                && Internal.equals(groupType, o.groupType)
                && Internal.equals(msgId, o.msgId)
                && Internal.equals(uniqueId, o.uniqueId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Fields are folded in order with factor 37, so swapping values changes the hash:
            // startTime 1 and endTime 2 leave 1*37+2 = 39 beside the common part, while 2 and 1
            // leave 75.
            result = result * 37 + (startTime != null ? startTime.hashCode() : 0);
            result = result * 37 + (endTime != null ? endTime.hashCode() : 0);
            result = result * 37 + (count != null ? count.hashCode() : 0);
            result = result * 37 + (groupType != null ? groupType.hashCode() : 0);
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (startTime != null) builder.append(", startTime=").append(startTime);
        if (endTime != null) builder.append(", endTime=").append(endTime);
        if (count != null) builder.append(", count=").append(count);
        if (groupType != null) builder.append(", groupType=").append(groupType);
        if (msgId != null) builder.append(", msgId=").append(msgId);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        // Lists only non-null fields, in tag order; e.g. count 20 alone prints
        // HistoryMsgReq{count=20}.
        return builder.replace(0, 2, "HistoryMsgReq{").append('}').toString();
    }

    /**
     * Fields are public and start null; setters only assign and return the builder for chaining,
     * so no value is checked before build.
     */
    public static final class Builder extends Message.Builder<HistoryMsgReq, Builder> {
        public Long startTime;
        public Long endTime;
        public Integer count;
        public Integer groupType;
        public Long msgId;
        public Long uniqueId;

        public Builder() {
        }

        public Builder startTime(Long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(Long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public Builder groupType(Integer groupType) {
            this.groupType = groupType;
            return this;
        }

        public Builder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        @Override
        public HistoryMsgReq build() {
            // Takes the unknown bytes gathered by addUnknownField during decode, or copied in by
            // newBuilder.
            return new HistoryMsgReq(startTime, endTime, count, groupType, msgId, uniqueId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_HistoryMsgReq extends ProtoAdapter<HistoryMsgReq> {
        ProtoAdapter_HistoryMsgReq() {
            super(FieldEncoding.LENGTH_DELIMITED, HistoryMsgReq.class);
        }

        @Override
        public int encodedSize(HistoryMsgReq value) {
            // Must equal the bytes encode writes; each present field costs a one-byte key plus its
            // varint, e.g. count 20 is 2 bytes and startTime 300 is 1 + 2 = 3, since each varint
            // byte carries 7 bits.
            return (value.startTime != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.startTime) : 0)
                + (value.endTime != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.endTime) : 0)
                + (value.count != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.count) : 0)
                + (value.groupType != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.groupType) : 0)
                + (value.msgId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgId) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.uniqueId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, HistoryMsgReq value) throws IOException {
            if (value.startTime != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.startTime);
            if (value.endTime != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.endTime);
            if (value.count != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.count);
            if (value.groupType != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.groupType);
            if (value.msgId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgId);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.uniqueId);
            // Unknown bytes go last, after the known fields, whatever position they held in the
            // input.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public HistoryMsgReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Tags may arrive in any order and any of them may be missing; a missing one leaves
            // its builder field null.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.startTime(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.endTime(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.count(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.groupType(ProtoAdapter.INT32.decode(reader)); break;
                    case 5: builder.msgId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 6: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    // Reads the unrecognized field by its wire type and keeps it, so the message
                    // can re-encode it unchanged.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // Closes the scope that beginMessage opened, using its token.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public HistoryMsgReq redact(HistoryMsgReq value) {
            Builder builder = value.newBuilder();
            // Nothing is marked redacted, so the result equals the input minus its unknown bytes.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
