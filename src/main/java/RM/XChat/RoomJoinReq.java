/*
 * Holds an immutable protobuf request of sixteen nullable fields under tags 1 to 16 and converts
 * it to and from wire bytes. The fields mix unsigned 64-bit values, int32 codes, UTF-8 strings and
 * one boolean. Values are set by name on the nested Builder or passed by position to a
 * constructor; build hands them, plus any unknown bytes kept from decoding, to the final fields.
 * The nested adapter sizes and writes only non-null fields in tag order and decodes them in any
 * order back through a fresh Builder. Nothing is validated or defaulted here, so a message with
 * every field null builds and encodes to zero bytes.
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
 * First frame on a connection: joins the room.
 */
public final class RoomJoinReq extends Message<RoomJoinReq, RoomJoinReq.Builder> {
    /**
     * Shared adapter; the constructor passes it to the base so Message methods such as encode use
     * it.
     */
    public static final ProtoAdapter<RoomJoinReq> ADAPTER = new ProtoAdapter_RoomJoinReq();

    /**
     * Fixed serial version id for Java serialization of the Message.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Unsigned 64-bit on a signed Long: values from 0 to 127 take one varint byte after the key,
     * and a negative Long keeps its bits and takes ten.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long roomId;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long chatId;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long userId;

    /**
     * STRING fields go out as a length prefix plus UTF-8 bytes, so the size depends on the encoded
     * byte count, not on the number of characters.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String nickname;

    /**
     * INT32 sign-extends: a negative value takes ten bytes on the wire, while 0 to 127 take one.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer appId;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer clientType;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String deviceId;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String version;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String sdkVersion;

    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String token;

    /**
     * Varint size grows with magnitude at 7 bits per byte; e.g. a value near 10^12 needs 40 bits,
     * so six bytes after the key.
     */
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long timeStamp;

    @WireField(
            tag = 12,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long uniqueId;

    @WireField(
            tag = 13,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String signKey;

    /**
     * Boxed so that unset and false stay distinct: null is left off the wire, while false is
     * written as a key plus one zero byte and decodes back as false.
     */
    @WireField(
            tag = 14,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isAnchorVisit;

    @WireField(
            tag = 15,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer playSource;

    /**
     * The only tag above 15, so its key (16 << 3 | 2 = 130) needs two varint bytes instead of one.
     */
    @WireField(
            tag = 16,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String extend;

    /**
     * Three Long parameters lead the list, so only position tells roomId, chatId and userId apart;
     * the Builder names each value.
     */
    public RoomJoinReq(Long roomId, Long chatId, Long userId, String nickname, Integer appId, Integer clientType, String deviceId, String version, String sdkVersion, String token, Long timeStamp, Long uniqueId, String signKey, Boolean isAnchorVisit, Integer playSource, String extend) {
        // Starts with no unknown bytes, so encoding writes only the sixteen known fields.
        this(roomId, chatId, userId, nickname, appId, clientType, deviceId, version, sdkVersion, token, timeStamp, uniqueId, signKey, isAnchorVisit, playSource, extend, ByteString.EMPTY);
    }

    public RoomJoinReq(Long roomId, Long chatId, Long userId, String nickname, Integer appId, Integer clientType, String deviceId, String version, String sdkVersion, String token, Long timeStamp, Long uniqueId, String signKey, Boolean isAnchorVisit, Integer playSource, String extend, ByteString unknownFields) {
        // Stores each reference as given; no field is checked, so any of them may be null.
        super(ADAPTER, unknownFields);
        this.roomId = roomId;
        this.chatId = chatId;
        this.userId = userId;
        this.nickname = nickname;
        this.appId = appId;
        this.clientType = clientType;
        this.deviceId = deviceId;
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.token = token;
        this.timeStamp = timeStamp;
        this.uniqueId = uniqueId;
        this.signKey = signKey;
        this.isAnchorVisit = isAnchorVisit;
        this.playSource = playSource;
        this.extend = extend;
    }

    /**
     * Returns a new builder preloaded with this message's values; all field types here are
     * immutable, so builder and message can share the references.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.roomId = roomId;
        builder.chatId = chatId;
        builder.userId = userId;
        builder.nickname = nickname;
        builder.appId = appId;
        builder.clientType = clientType;
        builder.deviceId = deviceId;
        builder.version = version;
        builder.sdkVersion = sdkVersion;
        builder.token = token;
        builder.timeStamp = timeStamp;
        builder.uniqueId = uniqueId;
        builder.signKey = signKey;
        builder.isAnchorVisit = isAnchorVisit;
        builder.playSource = playSource;
        builder.extend = extend;
        // Copies the kept unknown bytes too, so a rebuilt message re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomJoinReq)) return false;
        RoomJoinReq o = (RoomJoinReq) other;
        // All sixteen fields and the unknown bytes must match; fields compare null-safely, so null
        // equals only null and an empty nickname differs from an unset one.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(roomId, o.roomId)
                && Internal.equals(chatId, o.chatId)
                && Internal.equals(userId, o.userId)
                && Internal.equals(nickname, o.nickname)
                && Internal.equals(appId, o.appId)
                && Internal.equals(clientType, o.clientType)
                && Internal.equals(deviceId, o.deviceId)
                && Internal.equals(version, o.version)
                && Internal.equals(sdkVersion, o.sdkVersion)
                && Internal.equals(token, o.token)
                && Internal.equals(timeStamp, o.timeStamp)
                && Internal.equals(uniqueId, o.uniqueId)
                && Internal.equals(signKey, o.signKey)
                && Internal.equals(isAnchorVisit, o.isAnchorVisit)
                && Internal.equals(playSource, o.playSource)
                && Internal.equals(extend, o.extend);
    }

    @Override
    public int hashCode() {
        // Reads the value cached in the Message base; the fields are final, so once it is computed
        // it stays valid.
        int result = super.hashCode;
        // Sixteen steps of multiply-by-37 overflow the int and wrap around, which only scrambles
        // the bits further.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (roomId != null ? roomId.hashCode() : 0);
            result = result * 37 + (chatId != null ? chatId.hashCode() : 0);
            result = result * 37 + (userId != null ? userId.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (appId != null ? appId.hashCode() : 0);
            result = result * 37 + (clientType != null ? clientType.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            result = result * 37 + (timeStamp != null ? timeStamp.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = result * 37 + (signKey != null ? signKey.hashCode() : 0);
            result = result * 37 + (isAnchorVisit != null ? isAnchorVisit.hashCode() : 0);
            result = result * 37 + (playSource != null ? playSource.hashCode() : 0);
            result = result * 37 + (extend != null ? extend.hashCode() : 0);
            // Stores the result for later calls; a result that works out to 0 looks the same as
            // not cached and is recomputed next time.
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (roomId != null) builder.append(", roomId=").append(roomId);
        if (chatId != null) builder.append(", chatId=").append(chatId);
        if (userId != null) builder.append(", userId=").append(userId);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (appId != null) builder.append(", appId=").append(appId);
        if (clientType != null) builder.append(", clientType=").append(clientType);
        if (deviceId != null) builder.append(", deviceId=").append(deviceId);
        if (version != null) builder.append(", version=").append(version);
        if (sdkVersion != null) builder.append(", sdkVersion=").append(sdkVersion);
        if (token != null) builder.append(", token=").append(token);
        if (timeStamp != null) builder.append(", timeStamp=").append(timeStamp);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        if (signKey != null) builder.append(", signKey=").append(signKey);
        if (isAnchorVisit != null) builder.append(", isAnchorVisit=").append(isAnchorVisit);
        if (playSource != null) builder.append(", playSource=").append(playSource);
        if (extend != null) builder.append(", extend=").append(extend);
        // Prints every non-null field, strings as they are, in tag order; e.g. roomId 5 and
        // isAnchorVisit false give "RoomJoinReq{roomId=5, isAnchorVisit=false}".
        return builder.replace(0, 2, "RoomJoinReq{").append('}').toString();
    }

    /**
     * Fields are public and start null; setters only assign and return the builder, so calls chain
     * in any order and the last value set wins.
     */
    public static final class Builder extends Message.Builder<RoomJoinReq, Builder> {
        public Long roomId;
        public Long chatId;
        public Long userId;
        public String nickname;
        public Integer appId;
        public Integer clientType;
        public String deviceId;
        public String version;
        public String sdkVersion;
        public String token;
        public Long timeStamp;
        public Long uniqueId;
        public String signKey;
        public Boolean isAnchorVisit;
        public Integer playSource;
        public String extend;

        public Builder() {
        }

        public Builder roomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder chatId(Long chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder appId(Integer appId) {
            this.appId = appId;
            return this;
        }

        public Builder clientType(Integer clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder timeStamp(Long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder uniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder signKey(String signKey) {
            this.signKey = signKey;
            return this;
        }

        /**
         * Passing null unsets the field, which then disappears from the wire; passing false keeps
         * it.
         */
        public Builder isAnchorVisit(Boolean isAnchorVisit) {
            this.isAnchorVisit = isAnchorVisit;
            return this;
        }

        public Builder playSource(Integer playSource) {
            this.playSource = playSource;
            return this;
        }

        public Builder extend(String extend) {
            this.extend = extend;
            return this;
        }

        @Override
        public RoomJoinReq build() {
            // Hands the builder's values and gathered unknown bytes to the full constructor.
            return new RoomJoinReq(roomId, chatId, userId, nickname, appId, clientType, deviceId, version, sdkVersion, token, timeStamp, uniqueId, signKey, isAnchorVisit, playSource, extend, super.buildUnknownFields());
        }
    }

    /**
     * Holds no state of its own; every method works only from its arguments.
     */
    private static final class ProtoAdapter_RoomJoinReq extends ProtoAdapter<RoomJoinReq> {
        ProtoAdapter_RoomJoinReq() {
            // LENGTH_DELIMITED because a nested RoomJoinReq would be written as a length prefix
            // plus its body.
            super(FieldEncoding.LENGTH_DELIMITED, RoomJoinReq.class);
        }

        @Override
        public int encodedSize(RoomJoinReq value) {
            // Must match encode byte for byte. Keys for tags 1 to 15 take one byte and tag 16's
            // takes two; e.g. roomId 300 (1 + 2), isAnchorVisit true (1 + 1) and extend "ab" (2 +
            // 1 + 2) total 3 + 2 + 5 = 10 bytes.
            return (value.roomId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.roomId) : 0)
                + (value.chatId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.chatId) : 0)
                + (value.userId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId) : 0)
                + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.nickname) : 0)
                + (value.appId != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.appId) : 0)
                + (value.clientType != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.clientType) : 0)
                + (value.deviceId != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.deviceId) : 0)
                + (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.version) : 0)
                + (value.sdkVersion != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.sdkVersion) : 0)
                + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.token) : 0)
                + (value.timeStamp != null ? ProtoAdapter.UINT64.encodedSizeWithTag(11, value.timeStamp) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(12, value.uniqueId) : 0)
                + (value.signKey != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.signKey) : 0)
                + (value.isAnchorVisit != null ? ProtoAdapter.BOOL.encodedSizeWithTag(14, value.isAnchorVisit) : 0)
                + (value.playSource != null ? ProtoAdapter.INT32.encodedSizeWithTag(15, value.playSource) : 0)
                + (value.extend != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, value.extend) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomJoinReq value) throws IOException {
            // Fields are written in ascending tag order; decode accepts them in any order.
            if (value.roomId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.roomId);
            if (value.chatId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.chatId);
            if (value.userId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.nickname);
            if (value.appId != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.appId);
            if (value.clientType != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.clientType);
            if (value.deviceId != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.deviceId);
            if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.version);
            if (value.sdkVersion != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.sdkVersion);
            if (value.token != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.token);
            if (value.timeStamp != null) ProtoAdapter.UINT64.encodeWithTag(writer, 11, value.timeStamp);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 12, value.uniqueId);
            if (value.signKey != null) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.signKey);
            if (value.isAnchorVisit != null) ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.isAnchorVisit);
            if (value.playSource != null) ProtoAdapter.INT32.encodeWithTag(writer, 15, value.playSource);
            if (value.extend != null) ProtoAdapter.STRING.encodeWithTag(writer, 16, value.extend);
            // Unknown bytes are appended after all known fields.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomJoinReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // Reader scope token, paired with endMessage below; it is distinct from the token
            // field decoded under tag 10.
            long token = reader.beginMessage();
            // A field repeated in the input is decoded each time and the last value wins; tags
            // never seen leave their builder fields null.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.roomId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.chatId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.userId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.nickname(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.appId(ProtoAdapter.INT32.decode(reader)); break;
                    case 6: builder.clientType(ProtoAdapter.INT32.decode(reader)); break;
                    case 7: builder.deviceId(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: builder.version(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.sdkVersion(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.token(ProtoAdapter.STRING.decode(reader)); break;
                    case 11: builder.timeStamp(ProtoAdapter.UINT64.decode(reader)); break;
                    case 12: builder.uniqueId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 13: builder.signKey(ProtoAdapter.STRING.decode(reader)); break;
                    case 14: builder.isAnchorVisit(ProtoAdapter.BOOL.decode(reader)); break;
                    case 15: builder.playSource(ProtoAdapter.INT32.decode(reader)); break;
                    // nextTag has already consumed tag 16's two-byte key, so only the
                    // length-prefixed string remains to read.
                    case 16: builder.extend(ProtoAdapter.STRING.decode(reader)); break;
                    // Tags outside 1 to 16 are read by their wire type and kept as unknown fields,
                    // so re-encoding passes them through.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Build hands over any unknown fields recorded by the default branch.
            return builder.build();
        }

        @Override
        public RoomJoinReq redact(RoomJoinReq value) {
            Builder builder = value.newBuilder();
            // No field is marked redacted, so every value, strings included, is kept and only
            // unknown bytes are cleared.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
