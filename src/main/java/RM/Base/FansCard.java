/*
 * Holds a fan badge as an immutable value of four optional fields and converts it to and from
 * protobuf bytes. Values are staged in the mutable Builder, frozen by build(), and copied back out
 * by newBuilder() for edits. ProtoAdapter_FansCard writes each non-null field under its tag and
 * reads tags back into a Builder. Tags it does not recognize are kept as unknown fields, so they
 * survive a decode and re-encode. A null field means the field is absent on the wire.
 */
package RM.Base;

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
 * Fan badge shown beside a user.
 */
public final class FansCard extends Message<FansCard, FansCard.Builder> {
    /**
     * The single codec instance; each constructor hands it to the superclass, and encode, decode
     * and redact all go through it.
     */
    public static final ProtoAdapter<FansCard> ADAPTER = new ProtoAdapter_FansCard();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String name;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer level;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer fansIconId;

    /**
     * Starts with no unknown fields, as for a badge built locally rather than decoded.
     */
    public FansCard(String name, Integer level, Integer type, Integer fansIconId) {
        this(name, level, type, fansIconId, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the raw bytes of unrecognized tags; encode writes them back after the
     * known fields.
     */
    public FansCard(String name, Integer level, Integer type, Integer fansIconId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.name = name;
        this.level = level;
        this.type = type;
        this.fansIconId = fansIconId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.name = name;
        builder.level = level;
        builder.type = type;
        builder.fansIconId = fansIconId;
        // Copies the unknown fields too, so a message rebuilt from this builder re-encodes them
        // unchanged.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof FansCard)) return false;
        FansCard o = (FansCard) other;
        // Unknown bytes take part in equality, so two badges with equal known fields but different
        // unrecognized tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(name, o.name)
                && Internal.equals(level, o.level)
                && Internal.equals(type, o.type)
                && Internal.equals(fansIconId, o.fansIconId);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field, where 0 means not yet computed; a hash that
        // happens to work out to 0 is therefore recomputed on every call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (level != null ? level.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (fansIconId != null ? fansIconId.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (name != null) builder.append(", name=").append(name);
        if (level != null) builder.append(", level=").append(level);
        if (type != null) builder.append(", type=").append(type);
        if (fansIconId != null) builder.append(", fansIconId=").append(fansIconId);
        // Each present field adds a leading ", ", and the first two characters are then replaced
        // by the prefix; with only level=3 set this gives FansCard{level=3}, and with no fields
        // set the empty buffer becomes FansCard{}.
        return builder.replace(0, 2, "FansCard{").append('}').toString();
    }

    /**
     * Mutable staging area with public fields and chaining setters; build() checks nothing, so any
     * mix of null fields is accepted.
     */
    public static final class Builder extends Message.Builder<FansCard, Builder> {
        public String name;
        public Integer level;
        public Integer type;
        public Integer fansIconId;

        public Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder level(Integer level) {
            this.level = level;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder fansIconId(Integer fansIconId) {
            this.fansIconId = fansIconId;
            return this;
        }

        @Override
        public FansCard build() {
            return new FansCard(name, level, type, fansIconId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_FansCard extends ProtoAdapter<FansCard> {
        ProtoAdapter_FansCard() {
            super(FieldEncoding.LENGTH_DELIMITED, FansCard.class);
        }

        @Override
        public int encodedSize(FansCard value) {
            // Size is the sum of tag plus value bytes for each non-null field plus the unknown
            // bytes; level=5 costs one tag byte and one varint byte, 2 in all, while a negative
            // INT32 takes a ten-byte varint.
            return (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) : 0)
                + (value.level != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.level) : 0)
                + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.type) : 0)
                + (value.fansIconId != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.fansIconId) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, FansCard value) throws IOException {
            if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
            if (value.level != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.level);
            if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.type);
            if (value.fansIconId != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.fansIconId);
            // Unknown fields are written last, so their tags can follow higher known tags whatever
            // their order was in the input.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public FansCard decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this message's bytes, and nextTag returns -1
            // once that span is used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A tag seen twice calls the setter twice, so the last occurrence wins.
                    case 1: builder.name(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.level(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.type(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.fansIconId(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // An unrecognized tag is read with the raw adapter for its wire type and
                        // stored as an unknown field, so re-encoding the result reproduces it.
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
        public FansCard redact(FansCard value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
