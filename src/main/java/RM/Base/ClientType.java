/*
 * Gives each client kind a fixed protobuf enum number from 0 to 3; ADAPTER encodes constants by
 * that number and fromValue maps a received number back to a constant.
 */
package RM.Base;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Kind of client a user joined from.
 */
public enum ClientType implements WireEnum {
    CLIENT_TYPE_UNKNOWN(0),
    CLIENT_TYPE_ANDROID(1),
    CLIENT_TYPE_IOS(2),
    CLIENT_TYPE_WEB(3);

    public static final ProtoAdapter<ClientType> ADAPTER = ProtoAdapter.newEnumAdapter(ClientType.class);

    private final int value;

    ClientType(int value) {
        this.value = value;
    }

    public static ClientType fromValue(int value) {
        switch (value) {
            case 0: return CLIENT_TYPE_UNKNOWN;
            case 1: return CLIENT_TYPE_ANDROID;
            case 2: return CLIENT_TYPE_IOS;
            case 3: return CLIENT_TYPE_WEB;
            // Any number outside 0 to 3, for example fromValue(7), yields null, so callers must
            // treat null as an unrecognized value.
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
