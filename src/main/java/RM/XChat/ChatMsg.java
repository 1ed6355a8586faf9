/*
 * Represents one chat message as an immutable value with eight optional fields, including a nested
 * UserInfo and a ClientType enum, and converts it to and from protobuf bytes. The Builder collects
 * values, build() freezes them, and newBuilder() copies a message back into a builder for edits.
 * ProtoAdapter_ChatMsg encodes non-null fields by tag and decodes tags into a builder. Unknown
 * tags and unrecognized client type numbers are kept as unknown fields. Its redact() also redacts
 * the nested user.
 */
package RM.XChat;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import RM.Base.UserInfo;
import RM.Base.ClientType;

import java.io.IOException;

import okio.ByteString;

/**
 * A chat message pushed to the room or returned in history.
 */
public final class ChatMsg extends Message<ChatMsg, ChatMsg.Builder> {
    /**
     * The single codec instance passed to the superclass by each constructor and used for size,
     * encode, decode and redact.
     */
    public static final ProtoAdapter<ChatMsg> ADAPTER = new ProtoAdapter_ChatMsg();

    private static final long serialVersionUID = 0L;

    /**
     * msgId and timeStamp travel as UINT64, so a value above Long.MAX_VALUE arrives as a negative
     * Long.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long msgId;

    @WireField(
            tag = 2,
            adapter = "RM.Base.UserInfo#ADAPTER"
    )
    public final UserInfo userInfo;

    /**
     * type is a plain INT32 on the wire, not the MsgType enum, so any integer is stored here with
     * no lookup or rejection.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String content;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String extend;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long timeStamp;

    /**
     * Unlike type, clientType is decoded through ClientType's adapter, which is why decode needs
     * its own case for tag 7.
     */
    @WireField(
            tag = 7,
            adapter = "RM.Base.ClientType#ADAPTER"
    )
    public final ClientType clientType;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer groupType;

    /**
     * Starts with no unknown fields, as for a message built locally rather than decoded.
     */
    public ChatMsg(Long msgId, UserInfo userInfo, Integer type, String content, String extend, Long timeStamp, ClientType clientType, Integer groupType) {
        this(msgId, userInfo, type, content, extend, timeStamp, clientType, groupType, ByteString.EMPTY);
    }

    /**
     * unknownFields holds raw bytes of unrecognized tags and enum numbers; encode writes them back
     * after the known fields.
     */
    public ChatMsg(Long msgId, UserInfo userInfo, Integer type, String content, String extend, Long timeStamp, ClientType clientType, Integer groupType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgId = msgId;
        this.userInfo = userInfo;
        this.type = type;
        this.content = content;
        this.extend = extend;
        this.timeStamp = timeStamp;
        this.clientType = clientType;
        this.groupType = groupType;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msgId = msgId;
        builder.userInfo = userInfo;
        builder.type = type;
        builder.content = content;
        builder.extend = extend;
        builder.timeStamp = timeStamp;
        builder.clientType = clientType;
        builder.groupType = groupType;
        // Copies the unknown fields as well, so an edited copy still re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsg)) return false;
        ChatMsg o = (ChatMsg) other;
        // Equality compares the nested userInfo through its own equals and also compares unknown
        // bytes, so messages differing only in unrecognized data are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(msgId, o.msgId)
                && Internal.equals(userInfo, o.userInfo)
                && Internal.equals(type, o.type)
                && Internal.equals(content, o.content)
                && Internal.equals(extend, o.extend)
                && Internal.equals(timeStamp, o.timeStamp)
                && Internal.equals(clientType, o.clientType)
                && Internal.equals(groupType, o.groupType);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field with 0 meaning not computed, so a hash that
        // comes out as 0 is recomputed each call; the multiply-by-37 steps wrap silently on int
        // overflow.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (userInfo != null ? userInfo.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (extend != null ? extend.hashCode() : 0);
            result = result * 37 + (timeStamp != null ? timeStamp.hashCode() : 0);
            result = result * 37 + (clientType != null ? clientType.hashCode() : 0);
            result = result * 37 + (groupType != null ? groupType.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (msgId != null) builder.append(", msgId=").append(msgId);
        if (userInfo != null) builder.append(", userInfo=").append(userInfo);
        if (type != null) builder.append(", type=").append(type);
        if (content != null) builder.append(", content=").append(content);
        if (extend != null) builder.append(", extend=").append(extend);
        if (timeStamp != null) builder.append(", timeStamp=").append(timeStamp);
        if (clientType != null) builder.append(", clientType=").append(clientType);
        if (groupType != null) builder.append(", groupType=").append(groupType);
        // Present fields each add ", name=value" and the first two characters become the prefix;
        // msgId=7 and content=hi give ChatMsg{msgId=7, content=hi}, and userInfo appears through
        // its own toString.
        return builder.replace(0, 2, "ChatMsg{").append('}').toString();
    }

    /**
     * Mutable staging area with public fields and chaining setters; build() validates nothing, so
     * any field may be left null.
     */
    public static final class Builder extends Message.Builder<ChatMsg, Builder> {
        public Long msgId;
        public UserInfo userInfo;
        public Integer type;
        public String content;
        public String extend;
        public Long timeStamp;
        public ClientType clientType;
        public Integer groupType;

        public Builder() {
        }

        public Builder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder userInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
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

        public Builder timeStamp(Long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder clientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder groupType(Integer groupType) {
            this.groupType = groupType;
            return this;
        }

        @Override
        public ChatMsg build() {
            return new ChatMsg(msgId, userInfo, type, content, extend, timeStamp, clientType, groupType, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ChatMsg extends ProtoAdapter<ChatMsg> {
        ProtoAdapter_ChatMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsg.class);
        }

        @Override
        public int encodedSize(ChatMsg value) {
            // Size sums tag plus value bytes of each non-null field and the unknown bytes;
            // msgId=300 costs one tag byte and a two-byte varint, 3 in all, and userInfo also
            // counts its length prefix.
            return (value.msgId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.msgId) : 0)
                + (value.userInfo != null ? UserInfo.ADAPTER.encodedSizeWithTag(2, value.userInfo) : 0)
                + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.type) : 0)
                + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.content) : 0)
                + (value.extend != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.extend) : 0)
                + (value.timeStamp != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.timeStamp) : 0)
                + (value.clientType != null ? ClientType.ADAPTER.encodedSizeWithTag(7, value.clientType) : 0)
                + (value.groupType != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.groupType) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsg value) throws IOException {
            if (value.msgId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.msgId);
            if (value.userInfo != null) UserInfo.ADAPTER.encodeWithTag(writer, 2, value.userInfo);
            if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.type);
            if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.content);
            if (value.extend != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.extend);
            if (value.timeStamp != null) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.timeStamp);
            if (value.clientType != null) ClientType.ADAPTER.encodeWithTag(writer, 7, value.clientType);
            if (value.groupType != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.groupType);
            // Unknown bytes go last, so a kept clientType number from tag 7 is written after
            // groupType at tag 8.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this message's bytes, and nextTag returns -1
            // when they run out.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.msgId(ProtoAdapter.UINT64.decode(reader)); break;
                    // The nested user is decoded within its own length-delimited span, and a
                    // second tag 2 replaces the first instead of merging with it.
                    case 2: builder.userInfo(UserInfo.ADAPTER.decode(reader)); break;
                    case 3: builder.type(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.content(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.extend(ProtoAdapter.STRING.decode(reader)); break;
                    case 6: builder.timeStamp(ProtoAdapter.UINT64.decode(reader)); break;
                    case 7: {
                        try {
                            // When ClientType has no constant for the number, say 9, the adapter
                            // throws; the catch stores 9 as an unknown VARINT field under tag 7
                            // and leaves clientType null, so encoding writes 9 back out among the
                            // unknown fields.
                            builder.clientType(ClientType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 8: builder.groupType(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // Any other tag is read with the raw adapter for its wire type and kept as
                        // an unknown field for later re-encoding.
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
        public ChatMsg redact(ChatMsg value) {
            // Replaces userInfo with UserInfo's redacted form when present, then drops unknown
            // fields, including any unrecognized clientType number kept there; the other known
            // fields stay as they are.
            Builder builder = value.newBuilder();
            if (builder.userInfo != null) builder.userInfo = UserInfo.ADAPTER.redact(builder.userInfo);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
