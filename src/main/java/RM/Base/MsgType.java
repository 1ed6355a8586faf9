/*
 * Gives the four message content kinds fixed protobuf enum numbers from 1 to 4; ADAPTER encodes
 * them and fromValue turns a received number back into a constant.
 */
package RM.Base;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Kind of content a chat message carries.
 */
public enum MsgType implements WireEnum {
    Message_TYPE_TXT(1),
    Message_TYPE_EMOJI(2),
    Message_TYPE_PIC(3),
    Message_TYPE_DIY(4);

    public static final ProtoAdapter<MsgType> ADAPTER = ProtoAdapter.newEnumAdapter(MsgType.class);

    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    public static MsgType fromValue(int value) {
        switch (value) {
            case 1: return Message_TYPE_TXT;
            case 2: return Message_TYPE_EMOJI;
            case 3: return Message_TYPE_PIC;
            case 4: return Message_TYPE_DIY;
            // No constant has number 0, so fromValue(0) returns null, as does any number above 4.
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
