/*
 * Carries a reply to a chat send as an immutable value: a numeric result code, a reason string, a
 * uniqueId, a cd value and a msgId, each optional. Builder, build() and newBuilder() move values
 * between mutable and immutable form. ProtoAdapter_ChatMsgRsp converts between the message and
 * protobuf bytes by tag, keeping unrecognized tags as unknown fields that are written back after
 * the known ones.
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
 * Answer to ChatMsgReq; cd is the wait in seconds before the next send.
 */
public final class ChatMsgRsp extends Message<ChatMsgRsp, ChatMsgRsp.Builder> {
    /**
     * The single codec instance passed to the superclass by each constructor and used for size,
     * encode, decode and redact.
     */
    public static final ProtoAdapter<ChatMsgRsp> ADAPTER = new ProtoAdapter_ChatMsgRsp();

    private static final long serialVersionUID = 0L;

    /**
     * resultCode is a plain INT32 rather than the ResultCode enum, so a number with no constant,
     * such as 5, decodes without error and is kept; ResultCode.fromValue would return null for it.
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
     * uniqueId is UINT64, the same wire type as ChatMsgReq.uniqueId; values above Long.MAX_VALUE
     * read as negative Longs.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    /**
     * cd is an INT32 and may be null when the field is absent, so callers must check before
     * unboxing.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer cd;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long msgId;

    /**
     * Starts with no unknown fields, as for a reply built locally rather than decoded.
     */
    public ChatMsgRsp(Integer resultCode, String reason, Long uniqueId, Integer cd, Long msgId) {
        this(resultCode, reason, uniqueId, cd, msgId, ByteString.EMPTY);
    }

    /**
     * unknownFields holds raw bytes of unrecognized tags, written back after msgId on encode.
     */
    public ChatMsgRsp(Integer resultCode, String reason, Long uniqueId, Integer cd, Long msgId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.resultCode = resultCode;
        this.reason = reason;
        this.uniqueId = uniqueId;
        this.cd = cd;
        this.msgId = msgId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.resultCode = resultCode;
        builder.reason = reason;
        builder.uniqueId = uniqueId;
        builder.cd = cd;
        builder.msgId = msgId;
        // Copies the unknown fields too, so an edited copy re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsgRsp)) return false;
        ChatMsgRsp o = (ChatMsgRsp) other;
        // Unknown bytes are part of equality, so replies differing only in unrecognized tags are
        // not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(resultCode, o.resultCode)
                && Internal.equals(reason, o.reason)
                && Internal.equals(uniqueId, o.uniqueId)
                && Internal.equals(cd, o.cd)
                && Internal.equals(msgId, o.msgId);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field with 0 meaning not computed; a hash that
        // works out to 0 is recomputed each call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (resultCode != null ? resultCode.hashCode() : 0);
            result = result * 37 + (reason != null ? reason.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = result * 37 + (cd != null ? cd.hashCode() : 0);
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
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
        if (cd != null) builder.append(", cd=").append(cd);
        if (msgId != null) builder.append(", msgId=").append(msgId);
        // Present fields each add ", name=value" before the prefix replaces the first two
        // characters; resultCode=0 and cd=5 give ChatMsgRsp{resultCode=0, cd=5}.
        return builder.replace(0, 2, "ChatMsgRsp{").append('}').toString();
    }

    /**
     * Mutable staging area with public fields and chaining setters; build() checks nothing, so any
     * field may stay null.
     */
    public static final class Builder extends Message.Builder<ChatMsgRsp, Builder> {
        public Integer resultCode;
        public String reason;
        public Long uniqueId;
        public Integer cd;
        public Long msgId;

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

        public Builder cd(Integer cd) {
            this.cd = cd;
            return this;
        }

        public Builder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public ChatMsgRsp build() {
            return new ChatMsgRsp(resultCode, reason, uniqueId, cd, msgId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ChatMsgRsp extends ProtoAdapter<ChatMsgRsp> {
        ProtoAdapter_ChatMsgRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsgRsp.class);
        }

        @Override
        public int encodedSize(ChatMsgRsp value) {
            // Size sums tag plus value bytes of each non-null field and the unknown bytes;
            // resultCode=0 still costs 2 bytes, because a present zero is written, while a null
            // field costs nothing.
            return (value.resultCode != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.resultCode) : 0)
                + (value.reason != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.uniqueId) : 0)
                + (value.cd != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.cd) : 0)
                + (value.msgId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsgRsp value) throws IOException {
            if (value.resultCode != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.resultCode);
            if (value.reason != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.uniqueId);
            if (value.cd != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.cd);
            if (value.msgId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgId);
            // Unknown bytes are appended last, after tag 5.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsgRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this reply's bytes, and nextTag returns -1 when
            // they run out.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A repeated tag calls its setter again, so the last value read wins.
                    case 1: builder.resultCode(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.reason(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.cd(ProtoAdapter.INT32.decode(reader)); break;
                    case 5: builder.msgId(ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        // Unrecognized tags are read by wire type and kept as unknown fields so a
                        // re-encode reproduces them.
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
        public ChatMsgRsp redact(ChatMsgRsp value) {
            // Drops only the unknown fields; the five known fields, reason included, are copied
            // unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
