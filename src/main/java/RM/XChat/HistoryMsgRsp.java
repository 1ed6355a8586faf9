/*
 * Holds an immutable protobuf response and converts it to and from wire bytes: an int32 code, a
 * text reason, a repeated list of ChatMsg entries under tag 3 and an unsigned 64-bit id. The list
 * is the one field that is never null in a built instance. The Builder starts it empty, decoding
 * appends one entry per tag-3 record in wire order, and the constructor stores an unmodifiable
 * copy. Each entry is encoded, sized, decoded and redacted through ChatMsg's own adapter.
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

/**
 * Answer to HistoryMsgReq, oldest first.
 */
public final class HistoryMsgRsp extends Message<HistoryMsgRsp, HistoryMsgRsp.Builder> {
    public static final ProtoAdapter<HistoryMsgRsp> ADAPTER = new ProtoAdapter_HistoryMsgRsp();

    private static final long serialVersionUID = 0L;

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
     * The list order is the order of the tag-3 records on the wire; duplicates are kept.
     */
    @WireField(
            tag = 3,
            adapter = "RM.XChat.ChatMsg#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<ChatMsg> historyMsg;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    /**
     * A null historyMsg is rejected here too, since it is passed straight on.
     */
    public HistoryMsgRsp(Integer resultCode, String reason, List<ChatMsg> historyMsg, Long uniqueId) {
        this(resultCode, reason, historyMsg, uniqueId, ByteString.EMPTY);
    }

    public HistoryMsgRsp(Integer resultCode, String reason, List<ChatMsg> historyMsg, Long uniqueId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.resultCode = resultCode;
        this.reason = reason;
        // Rejects a null list or a null element and keeps an unmodifiable copy, so later changes
        // to the builder's list do not reach this message.
        this.historyMsg = Internal.immutableCopyOf("historyMsg", historyMsg);
        this.uniqueId = uniqueId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.resultCode = resultCode;
        builder.reason = reason;
        // Gives the builder a mutable copy, so adding to builder.historyMsg leaves this message's
        // list unchanged.
        builder.historyMsg = Internal.copyOf("historyMsg", historyMsg);
        builder.uniqueId = uniqueId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof HistoryMsgRsp)) return false;
        HistoryMsgRsp o = (HistoryMsgRsp) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(resultCode, o.resultCode)
                && Internal.equals(reason, o.reason)
                && historyMsg.equals(o.historyMsg)
                && Internal.equals(uniqueId, o.uniqueId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (resultCode != null ? resultCode.hashCode() : 0);
            result = result * 37 + (reason != null ? reason.hashCode() : 0);
            // No null check is needed here because the constructor never stores a null list.
            result = result * 37 + historyMsg.hashCode();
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
        // An empty list is left out, matching encode, which writes nothing for it.
        if (!historyMsg.isEmpty()) builder.append(", historyMsg=").append(historyMsg);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        return builder.replace(0, 2, "HistoryMsgRsp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<HistoryMsgRsp, Builder> {
        public Integer resultCode;
        public String reason;
        /**
         * Starts as an empty mutable list so decode can append straight to it.
         */
        public List<ChatMsg> historyMsg = Internal.newMutableList();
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

        public Builder historyMsg(List<ChatMsg> historyMsg) {
            // Throws on a null list or a null element; the caller's list itself is stored, not
            // copied, so editing it before build changes what build copies.
            Internal.checkElementsNotNull(historyMsg);
            this.historyMsg = historyMsg;
            return this;
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        @Override
        public HistoryMsgRsp build() {
            return new HistoryMsgRsp(resultCode, reason, historyMsg, uniqueId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_HistoryMsgRsp extends ProtoAdapter<HistoryMsgRsp> {
        ProtoAdapter_HistoryMsgRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, HistoryMsgRsp.class);
        }

        @Override
        public int encodedSize(HistoryMsgRsp value) {
            return (value.resultCode != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.resultCode) : 0)
                + (value.reason != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason) : 0)
                + ChatMsg.ADAPTER.asRepeated().encodedSizeWithTag(3, value.historyMsg)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.uniqueId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, HistoryMsgRsp value) throws IOException {
            if (value.resultCode != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.resultCode);
            if (value.reason != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason);
            // Writes one tag-3 record per entry, in list order, and nothing for an empty list.
            ChatMsg.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.historyMsg);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.uniqueId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public HistoryMsgRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.resultCode(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.reason(ProtoAdapter.STRING.decode(reader)); break;
                    // Each tag-3 record adds one decoded entry instead of replacing earlier ones.
                    case 3: builder.historyMsg.add(ChatMsg.ADAPTER.decode(reader)); break;
                    case 4: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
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
        public HistoryMsgRsp redact(HistoryMsgRsp value) {
            Builder builder = value.newBuilder();
            // Replaces each entry in the builder's copied list with its redacted form, leaving the
            // source message's list alone, then drops unknown bytes.
            Internal.redactElements(builder.historyMsg, ChatMsg.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
