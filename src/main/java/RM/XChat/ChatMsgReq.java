/*
 * Holds what a client sends to post a chat message: an INT32 type, content text, an extend string,
 * a UINT64 uniqueId and an INT32 groupType, each optional. Values are staged in the Builder and
 * frozen by build(), and newBuilder() copies them back for edits. ProtoAdapter_ChatMsgReq writes
 * non-null fields in tag order 1 to 5, followed by the unknown bytes. Its decode reverses this,
 * keeping unrecognized tags so that re-encoding preserves them.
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
 * Request to send a chat message to the joined room.
 */
public final class ChatMsgReq extends Message<ChatMsgReq, ChatMsgReq.Builder> {
    /**
     * The single codec instance passed to the superclass by each constructor and used for size,
     * encode, decode and redact.
     */
    public static final ProtoAdapter<ChatMsgReq> ADAPTER = new ProtoAdapter_ChatMsgReq();

    private static final long serialVersionUID = 0L;

    /**
     * type is a plain INT32, so any integer is carried as is, with no enum lookup.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String content;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String extend;

    /**
     * uniqueId travels as UINT64, so a value above Long.MAX_VALUE reads back as a negative Long.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer groupType;

    /**
     * Starts with no unknown fields, as for a request built locally rather than decoded.
     */
    public ChatMsgReq(Integer type, String content, String extend, Long uniqueId, Integer groupType) {
        this(type, content, extend, uniqueId, groupType, ByteString.EMPTY);
    }

    /**
     * unknownFields holds raw bytes of unrecognized tags, written back after the known fields on
     * encode.
     */
    public ChatMsgReq(Integer type, String content, String extend, Long uniqueId, Integer groupType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.content = content;
        this.extend = extend;
        this.uniqueId = uniqueId;
        this.groupType = groupType;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.type = type;
        builder.content = content;
        builder.extend = extend;
        builder.uniqueId = uniqueId;
        builder.groupType = groupType;
        // Carries the unknown fields over so an edited copy still re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsgReq)) return false;
        ChatMsgReq o = (ChatMsgReq) other;
        // Unknown bytes take part in equality, so requests with equal known fields but different
        // unrecognized tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(type, o.type)
                && Internal.equals(content, o.content)
                && Internal.equals(extend, o.extend)
                && Internal.equals(uniqueId, o.uniqueId)
                && Internal.equals(groupType, o.groupType);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field, with 0 meaning not computed, so a hash that
        // equals 0 is recomputed on every call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (extend != null ? extend.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = result * 37 + (groupType != null ? groupType.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (type != null) builder.append(", type=").append(type);
        if (content != null) builder.append(", content=").append(content);
        if (extend != null) builder.append(", extend=").append(extend);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        if (groupType != null) builder.append(", groupType=").append(groupType);
        // Each present field adds ", name=value" and the first two characters become the prefix;
        // type=1 and content=hi give ChatMsgReq{type=1, content=hi}, while a request with no
        // fields prints ChatMsgReq{}.
        return builder.replace(0, 2, "ChatMsgReq{").append('}').toString();
    }

    /**
     * Mutable staging area with public fields and chaining setters; nothing is required, so a
     * request may be built with every field null.
     */
    public static final class Builder extends Message.Builder<ChatMsgReq, Builder> {
        public Integer type;
        public String content;
        public String extend;
        public Long uniqueId;
        public Integer groupType;

        public Builder() {
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extend(String extend) {
            this.extend = extend;
            return this;
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder groupType(Integer groupType) {
            this.groupType = groupType;
            return this;
        }

        @Override
        public ChatMsgReq build() {
            // Freezes the current builder values together with any unknown fields added to the
            // builder.
            return new ChatMsgReq(type, content, extend, uniqueId, groupType, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ChatMsgReq extends ProtoAdapter<ChatMsgReq> {
        ProtoAdapter_ChatMsgReq() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsgReq.class);
        }

        @Override
        public int encodedSize(ChatMsgReq value) {
            // Size sums tag plus value bytes of each non-null field and the unknown bytes; content
            // "hi" costs a tag byte, a length byte and two UTF-8 bytes, 4 in all, and a negative
            // type costs a ten-byte varint.
            return (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.type) : 0)
                + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
                + (value.extend != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.extend) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.uniqueId) : 0)
                + (value.groupType != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.groupType) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsgReq value) throws IOException {
            if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type);
            if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
            if (value.extend != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.extend);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.uniqueId);
            if (value.groupType != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.groupType);
            // Unknown fields are appended after tag 5, whatever their position in the bytes they
            // came from.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsgReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this request's bytes; nextTag returns -1 at the
            // end of that span.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A tag seen twice calls its setter twice, so the last value wins.
                    case 1: builder.type(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.content(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.extend(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.groupType(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // Unrecognized tags are read by wire type and stored as unknown fields
                        // instead of being skipped, so re-encoding keeps them.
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
        public ChatMsgReq redact(ChatMsgReq value) {
            // Only the unknown fields are removed; type, content, extend, uniqueId and groupType
            // are kept unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
