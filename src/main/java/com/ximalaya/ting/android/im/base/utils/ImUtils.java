package com.ximalaya.ting.android.im.base.utils;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Frame codec of the IM socket. A frame is a 4-byte big-endian length of the body, then the body:
 * a 2-byte length of the message name, the name in UTF-8 (the proto class name, e.g.
 * "RM.XChat.ChatMsg"), and the Wire-encoded message.
 */
public class ImUtils {
    public static final int MAX_FRAME_LENGTH = 4 * 1024 * 1024;

    public static void addBadIp(String ip) {
        BadIpHandler.getInstance().addBadIp(ip);
    }

    public static byte[] encodeProtobufData(Message message) {
        if (message == null) {
            return null;
        }
        byte[] name = message.getClass().getName().getBytes(StandardCharsets.UTF_8);
        byte[] body = message.encode();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(6 + name.length + body.length);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(2 + name.length + body.length);
            out.writeShort(name.length);
            out.write(name);
            out.write(body);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads one frame and returns its body. */
    public static byte[] readResponse2(DataInputStream inputStream) throws IOException {
        int length = inputStream.readInt();
        if (length < 2 || length > MAX_FRAME_LENGTH) {
            throw new IOException("Bad frame length " + length);
        }
        byte[] body = new byte[length];
        inputStream.readFully(body);
        return body;
    }

    public static ByteDataMessage parseInComeByteData(byte[] body) throws IOException {
        if (body == null || body.length < 2) {
            throw new IOException("Empty frame");
        }
        int nameLength = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
        if (2 + nameLength > body.length) {
            throw new IOException("Bad name length " + nameLength);
        }
        String name = new String(body, 2, nameLength, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(body, 2 + nameLength, body.length);
        return new ByteDataMessage(name, content);
    }
}
