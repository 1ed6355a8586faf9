/*
 * Assigns the three request outcomes fixed protobuf enum numbers from 0 to 2; ADAPTER encodes them
 * and fromValue maps a received number back to a constant.
 */
package RM.Base;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Result of a request; anything but OK is a refusal with a reason.
 */
public enum ResultCode implements WireEnum {
    RESULT_CODE_OK(0),
    RESULT_CODE_FAIL(1),
    RESULT_CODE_FORBIDDEN(2);

    public static final ProtoAdapter<ResultCode> ADAPTER = ProtoAdapter.newEnumAdapter(ResultCode.class);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public static ResultCode fromValue(int value) {
        switch (value) {
            case 0: return RESULT_CODE_OK;
            case 1: return RESULT_CODE_FAIL;
            case 2: return RESULT_CODE_FORBIDDEN;
            // A number beyond 2, such as 3, yields null rather than an exception.
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
