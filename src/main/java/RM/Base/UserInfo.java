/*
 * Immutable protobuf message for one user: a numeric id, a nick name, a repeated list of int tags,
 * a level, a nested FansCard and two int type codes, each tied to a field number by its @WireField
 * annotation. The nested ProtoAdapter_UserInfo handles the wire format: encodedSize and encode
 * walk the fields in tag order and skip null ones, while decode fills a Builder tag by tag and
 * then calls build(). Tags the decoder does not recognise are kept as unknown fields, so a
 * decode-then-encode round trip carries them along. newBuilder turns an instance back into a
 * mutable Builder, and redact relies on it to produce a copy without unknown fields.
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
import java.util.List;

import okio.ByteString;

public final class UserInfo extends Message<UserInfo, UserInfo.Builder> {
    /**
     * Single shared adapter; the constructor hands it to Message, so serialization of any UserInfo
     * goes through ProtoAdapter_UserInfo.
     */
    public static final ProtoAdapter<UserInfo> ADAPTER = new ProtoAdapter_UserInfo();
    private static final long serialVersionUID = 0L;
    /**
     * Zero-style defaults for the scalar fields; decode leaves a field that is absent on the wire
     * null rather than filling in these values.
     */
    public static final Long DEFAULT_USERID = 0L;
    public static final String DEFAULT_NICKNAME = "";
    public static final Integer DEFAULT_LEVEL = 0;
    public static final Integer DEFAULT_BUBBLETYPE = 0;
    public static final Integer DEFAULT_HANGERTYPE = 0;

    /**
     * Written as an unsigned varint, but held in a Java Long, so ids above Long.MAX_VALUE read
     * back as negative numbers.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long userId;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String nickName;
    /**
     * Repeated field: every occurrence of tag 3 on the wire adds one element.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REPEATED
    )
    public final List<Integer> tags;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer level;
    @WireField(
            tag = 5,
            adapter = "com.ximalaya.xchat.rm.protobuf.chat.FansCard#ADAPTER"
    )
    public final FansCard fansCard;
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer bubbleType;
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer hangerType;

    /**
     * Convenience constructor for messages built in code; it supplies empty unknown fields.
     */
    public UserInfo(Long userId, String nickName, List<Integer> tags, Integer level, FansCard fansCard, Integer bubbleType, Integer hangerType) {
        this(userId, nickName, tags, level, fansCard, bubbleType, hangerType, ByteString.EMPTY);
    }

    /**
     * Keeps an immutable copy of tags, so later changes to the caller's list do not reach this
     * message; the other values are stored as given.
     */
    public UserInfo(Long userId, String nickName, List<Integer> tags, Integer level, FansCard fansCard, Integer bubbleType, Integer hangerType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.userId = userId;
        this.nickName = nickName;
        this.tags = Internal.immutableCopyOf("tags", tags);
        this.level = level;
        this.fansCard = fansCard;
        this.bubbleType = bubbleType;
        this.hangerType = hangerType;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.userId = this.userId;
        builder.nickName = this.nickName;
        // Gives the builder its own mutable copy, so edits through the builder cannot touch this
        // immutable instance.
        builder.tags = Internal.copyOf("tags", this.tags);
        builder.level = this.level;
        builder.fansCard = this.fansCard;
        builder.bubbleType = this.bubbleType;
        builder.hangerType = this.hangerType;
        // Carrying the unknown fields over means a rebuilt message still encodes the extra tags it
        // was decoded with.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UserInfo)) {
            return false;
        } else {
            UserInfo o = (UserInfo)other;
            // Unknown fields are compared first, then each field in tag order; Internal.equals
            // compares nullable fields, while tags is compared with List.equals directly.
            return !this.unknownFields().equals(o.unknownFields()) ? false : (!Internal.equals(this.userId, o.userId) ? false : (!Internal.equals(this.nickName, o.nickName) ? false : (!this.tags.equals(o.tags) ? false : (!Internal.equals(this.level, o.level) ? false : (!Internal.equals(this.fansCard, o.fansCard) ? false : (!Internal.equals(this.bubbleType, o.bubbleType) ? false : Internal.equals(this.hangerType, o.hangerType)))))));
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field; 0 means not yet computed, so a hash
        // that really comes out as 0 is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0;
            // for example a running 2 and a userId hash of 5 give 2*37+5 = 79.
            result = result * 37 + (this.userId != null ? this.userId.hashCode() : 0);
            result = result * 37 + (this.nickName != null ? this.nickName.hashCode() : 0);
            result = result * 37 + this.tags.hashCode();
            result = result * 37 + (this.level != null ? this.level.hashCode() : 0);
            result = result * 37 + (this.fansCard != null ? this.fansCard.hashCode() : 0);
            result = result * 37 + (this.bubbleType != null ? this.bubbleType.hashCode() : 0);
            result = result * 37 + (this.hangerType != null ? this.hangerType.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        // Each present field is appended with a leading ", " and empty tags are left out, so the
        // output lists only set fields.
        StringBuilder builder = new StringBuilder();
        if (this.userId != null) {
            builder.append(", userId=").append(this.userId);
        }

        if (this.nickName != null) {
            builder.append(", nickName=").append(this.nickName);
        }

        if (!this.tags.isEmpty()) {
            builder.append(", tags=").append(this.tags);
        }

        if (this.level != null) {
            builder.append(", level=").append(this.level);
        }

        if (this.fansCard != null) {
            builder.append(", fansCard=").append(this.fansCard);
        }

        if (this.bubbleType != null) {
            builder.append(", bubbleType=").append(this.bubbleType);
        }

        if (this.hangerType != null) {
            builder.append(", hangerType=").append(this.hangerType);
        }

        // Replaces the first two characters with the class prefix, so ", userId=7" becomes
        // "UserInfo{userId=7}"; with no fields set, replace trims its end to the empty length and
        // the result is "UserInfo{}".
        return builder.replace(0, 2, "UserInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_UserInfo extends ProtoAdapter<UserInfo> {
        ProtoAdapter_UserInfo() {
            // LENGTH_DELIMITED means a UserInfo nested inside another message is written as a
            // length-prefixed byte block.
            super(FieldEncoding.LENGTH_DELIMITED, UserInfo.class);
        }

        /**
         * Must agree byte for byte with encode: null fields add 0, and the unknown-field bytes are
         * counted because encode writes them too.
         */
        public int encodedSize(UserInfo value) {
            return (value.userId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.userId) : 0) + (value.nickName != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.nickName) : 0) + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(3, value.tags) + (value.level != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.level) : 0) + (value.fansCard != null ? FansCard.ADAPTER.encodedSizeWithTag(5, value.fansCard) : 0) + (value.bubbleType != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.bubbleType) : 0) + (value.hangerType != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.hangerType) : 0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, UserInfo value) throws IOException {
            if (value.userId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.userId);
            }

            if (value.nickName != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.nickName);
            }

            // No null check here, unlike the other fields; the constructor always stores a copied
            // list in tags.
            ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 3, value.tags);
            if (value.level != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.level);
            }

            if (value.fansCard != null) {
                FansCard.ADAPTER.encodeWithTag(writer, 5, value.fansCard);
            }

            if (value.bubbleType != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 6, value.bubbleType);
            }

            if (value.hangerType != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 7, value.hangerType);
            }

            // Unknown fields go out after the known ones, as raw bytes already in wire form.
            writer.writeBytes(value.unknownFields());
        }

        public UserInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be passed back to endMessage once the fields are
            // read, which closes this message's bounds in the reader.
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 when the message has no more fields; only then is the builder
                // turned into a UserInfo.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        // For singular fields a later occurrence of the same tag calls the setter
                        // again and overwrites the earlier value.
                        builder.userId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.nickName(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        // Appends straight to the builder's list rather than replacing it, which
                        // is how repeated values accumulate.
                        builder.tags.add(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.level(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 5:
                        builder.fansCard(FansCard.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.bubbleType(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 7:
                        builder.hangerType(ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read as a raw value of its wire encoding and
                        // saved, so it is not lost when the message is encoded again.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Redaction copies the message, redacts the nested fansCard with its own adapter and drops
         * unknown fields; the other fields are kept unchanged.
         */
        public UserInfo redact(UserInfo value) {
            Builder builder = value.newBuilder();
            if (builder.fansCard != null) {
                builder.fansCard = FansCard.ADAPTER.redact(builder.fansCard);
            }

            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserInfo, Builder> {
        public Long userId;
        public String nickName;
        /**
         * Starts as an empty mutable list so decode can add elements without calling tags(...)
         * first.
         */
        public List<Integer> tags = Internal.newMutableList();
        public Integer level;
        public FansCard fansCard;
        public Integer bubbleType;
        public Integer hangerType;

        public Builder() {
        }

        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        /**
         * Rejects null elements but stores the caller's list itself; changes to that list before
         * build() still show up, and build() copies it.
         */
        public Builder tags(List<Integer> tags) {
            Internal.checkElementsNotNull(tags);
            this.tags = tags;
            return this;
        }

        public Builder level(Integer level) {
            this.level = level;
            return this;
        }

        public Builder fansCard(FansCard fansCard) {
            this.fansCard = fansCard;
            return this;
        }

        public Builder bubbleType(Integer bubbleType) {
            this.bubbleType = bubbleType;
            return this;
        }

        public Builder hangerType(Integer hangerType) {
            this.hangerType = hangerType;
            return this;
        }

        public UserInfo build() {
            // Unknown fields collected through addUnknownField or addUnknownFields are packed into
            // bytes and passed to the constructor.
            return new UserInfo(this.userId, this.nickName, this.tags, this.level, this.fansCard, this.bubbleType, this.hangerType, this.buildUnknownFields());
        }
    }
}
