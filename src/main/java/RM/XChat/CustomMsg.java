/*
 * Holds an immutable protobuf message with two nullable fields, an int32 code under tag 1 and an
 * opaque byte payload under tag 2, and converts it to and from wire bytes. Values come in through
 * a constructor or through the nested Builder's build. The nested adapter decodes by feeding a
 * fresh Builder tag by tag, and encodes each non-null field followed by any preserved unknown
 * bytes. Unset fields stay null instead of taking protobuf defaults, and unrecognized tags survive
 * a decode-then-encode round trip.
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
 * Business message pushed to the room.
 */
public final class CustomMsg extends Message<CustomMsg, CustomMsg.Builder> {
    /**
     * One shared adapter; every constructor passes it to the Message base, which routes encode,
     * size and redact calls through it.
     */
    public static final ProtoAdapter<CustomMsg> ADAPTER = new ProtoAdapter_CustomMsg();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString content;

    public CustomMsg(Integer type, ByteString content) {
        this(type, content, ByteString.EMPTY);
    }

    public CustomMsg(Integer type, ByteString content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.type = type;
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CustomMsg)) return false;
        CustomMsg o = (CustomMsg) other;
        // Unknown fields take part, so two messages with equal type and content but different
        // preserved extra bytes are unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(type, o.type)
                && Internal.equals(content, o.content);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        // The base caches the hash in a field where 0 means not yet computed, so a hash that
        // really works out to 0 is recomputed on every call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (type != null) builder.append(", type=").append(type);
        if (content != null) builder.append(", content=").append(content);
        // Each present field adds ", name=value", and replace turns the leading ", " into the
        // prefix: type 7 alone gives "CustomMsg{type=7}", and with both fields null replace clamps
        // to the empty buffer and yields "CustomMsg{}".
        return builder.replace(0, 2, "CustomMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<CustomMsg, Builder> {
        public Integer type;
        public ByteString content;

        public Builder() {
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        @Override
        public CustomMsg build() {
            return new CustomMsg(type, content, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_CustomMsg extends ProtoAdapter<CustomMsg> {
        ProtoAdapter_CustomMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, CustomMsg.class);
        }

        @Override
        public int encodedSize(CustomMsg value) {
            // Must match what encode writes, byte for byte; e.g. type 150 costs a one-byte key
            // plus the two varint bytes 0x96 0x01, three in all, while a null field costs nothing.
            return (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.type) : 0)
                + (value.content != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.content) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, CustomMsg value) throws IOException {
            if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type);
            if (value.content != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.content);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public CustomMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag yields -1 at the end of this message; a tag that appears twice is decoded
            // twice and the later setter call wins.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.type(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.content(ProtoAdapter.BYTES.decode(reader)); break;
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
        public CustomMsg redact(CustomMsg value) {
            Builder builder = value.newBuilder();
            // No field is marked redacted, so only the preserved unknown bytes are dropped.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
