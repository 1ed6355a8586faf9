/*
 * Protobuf message wrapping one repeated field, a list of ChatMsg values under field number 1. Its
 * adapter sizes and encodes that list through ChatMsg.ADAPTER.asRepeated(), and decode adds one
 * ChatMsg to the Builder for each occurrence of tag 1, keeping any other tag as an unknown field.
 * build() turns the Builder into an immutable instance, and newBuilder and redact go back the
 * other way through a copied Builder.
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
import java.util.List;

import okio.ByteString;

public final class CacheMsg extends Message<CacheMsg, CacheMsg.Builder> {
    public static final ProtoAdapter<CacheMsg> ADAPTER = new ProtoAdapter_CacheMsg();
    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "RM.XChat.ChatMsg#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<ChatMsg> cacheChatMsg;

    public CacheMsg(List<ChatMsg> cacheChatMsg) {
        this(cacheChatMsg, ByteString.EMPTY);
    }

    public CacheMsg(List<ChatMsg> cacheChatMsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Stores an immutable copy, so later changes to the caller's list do not reach this
        // message.
        this.cacheChatMsg = Internal.immutableCopyOf("cacheChatMsg", cacheChatMsg);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        // The builder gets its own mutable copy, so adding to it leaves this instance unchanged.
        builder.cacheChatMsg = Internal.copyOf("cacheChatMsg", this.cacheChatMsg);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof CacheMsg)) {
            return false;
        } else {
            CacheMsg o = (CacheMsg)other;
            // Two messages are equal only if both their unknown-field bytes and their lists match,
            // and the lists are compared element by element in order.
            return !this.unknownFields().equals(o.unknownFields()) ? false : this.cacheChatMsg.equals(o.cacheChatMsg);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // The cached hash starts from the unknown fields and folds in the list's hash with the
            // factor 37; a result of 0 is recomputed on every call.
            result = result * 37 + this.cacheChatMsg.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!this.cacheChatMsg.isEmpty()) {
            builder.append(", cacheChatMsg=").append(this.cacheChatMsg);
        }

        // Swaps the leading ", " for the prefix; an empty list gives "CacheMsg{}".
        return builder.replace(0, 2, "CacheMsg{").append('}').toString();
    }

    private static final class ProtoAdapter_CacheMsg extends ProtoAdapter<CacheMsg> {
        ProtoAdapter_CacheMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, CacheMsg.class);
        }

        public int encodedSize(CacheMsg value) {
            // The list's size, summed by the repeated adapter, plus the raw unknown-field bytes
            // that encode also writes.
            return ChatMsg.ADAPTER.asRepeated().encodedSizeWithTag(1, value.cacheChatMsg) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, CacheMsg value) throws IOException {
            ChatMsg.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.cacheChatMsg);
            writer.writeBytes(value.unknownFields());
        }

        public CacheMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        // Each tag-1 field holds one nested ChatMsg, decoded in full and appended,
                        // so the list order matches the wire order.
                        builder.cacheChatMsg.add(ChatMsg.ADAPTER.decode(reader));
                        break;
                    default:
                        // Any other tag is kept as a raw value so that encoding this message again
                        // writes it back out.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        public CacheMsg redact(CacheMsg value) {
            Builder builder = value.newBuilder();
            // Redacts each cached ChatMsg in place in the copied builder list using ChatMsg's own
            // adapter, then removes unknown fields.
            Internal.redactElements(builder.cacheChatMsg, ChatMsg.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<CacheMsg, Builder> {
        /**
         * Starts as an empty mutable list so decode can append to it directly.
         */
        public List<ChatMsg> cacheChatMsg = Internal.newMutableList();

        public Builder() {
        }

        /**
         * Checks for null elements but keeps the caller's list itself; the copy is made only when
         * build() calls the constructor.
         */
        public Builder cacheChatMsg(List<ChatMsg> cacheChatMsg) {
            Internal.checkElementsNotNull(cacheChatMsg);
            this.cacheChatMsg = cacheChatMsg;
            return this;
        }

        public CacheMsg build() {
            return new CacheMsg(this.cacheChatMsg, this.buildUnknownFields());
        }
    }
}
