package com.ximalaya.kidknowledge.backend;

import RM.Base.ClientType;
import RM.Base.ResultCode;
import RM.Base.UserInfo;
import RM.XChat.ChatMsg;
import RM.XChat.ChatMsgReq;
import RM.XChat.ChatMsgRsp;
import RM.XChat.CustomMsg;
import RM.XChat.HistoryMsgReq;
import RM.XChat.HistoryMsgRsp;
import RM.XChat.RoomJoinReq;
import RM.XChat.RoomJoinRsp;
import RM.XChat.RoomLeaveReq;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.live.lib.encipher.LiveEncryptNative;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okio.ByteString;

/**
 * Stands in for the live chat server (not to be had). On 127.0.0.1, at ports chosen at start, it serves:
 * <ul>
 * <li>a control port: a socket joins a room with RoomJoinReq (its signKey checked as the live_encrypt stand-in
 * makes it), then sends ChatMsgReq (stored in the room's history and pushed to the room; refused when the user is
 * banned in the room), HistoryMsgReq (the room's messages of one group type, oldest first) and RoomLeaveReq;</li>
 * <li>a push port: a socket joins the same way and then receives every ChatMsg sent to its room, and the room's member
 * count (a CustomMsg {@code {"msgType":2,"content":N}}) each time a push socket joins or leaves it;</li>
 * <li>an HTTP port answering the login-info request of the app (ChatRoomHttpRequests) with the two ports:
 * {@code GET /chatroom/login?appId&roomId&userId&clientType} gives
 * {@code {"ret":0,"msg":"","data":{"userId","chatId","timeStamp","controlCsInfo":[{"ip","port"}],"pushCsInfo":[...]}}};
 * {@link #loginInfoJson} gives the same text for the local backend to serve.</li>
 * </ul>
 * Frames are the app's: a 4-byte big-endian body length, a 2-byte name length, the message's proto name in UTF-8,
 * and the Wire-encoded message.
 */
public class LocalChatServer {
    public static final String LOGIN_PATH = "/chatroom/login";

    private static final Map<String, ProtoAdapter<? extends Message>> REQUESTS = new HashMap<>();

    static {
        REQUESTS.put(RoomJoinReq.class.getName(), RoomJoinReq.ADAPTER);
        REQUESTS.put(ChatMsgReq.class.getName(), ChatMsgReq.ADAPTER);
        REQUESTS.put(HistoryMsgReq.class.getName(), HistoryMsgReq.ADAPTER);
        REQUESTS.put(RoomLeaveReq.class.getName(), RoomLeaveReq.ADAPTER);
    }

    /** One joined socket. */
    private final class Session {
        final Socket socket;
        final DataOutputStream out;
        final boolean push;
        long roomId;
        long userId;
        String nickname;
        int clientType;

        Session(Socket socket, boolean push) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            this.push = push;
        }

        synchronized void send(Message message) throws IOException {
            byte[] name = message.getClass().getName().getBytes(StandardCharsets.UTF_8);
            byte[] body = message.encode();
            out.writeInt(2 + name.length + body.length);
            out.writeShort(name.length);
            out.write(name);
            out.write(body);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private final ServerSocket controlServer;
    private final ServerSocket pushServer;
    private final HttpServer httpServer;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** roomId -> messages, oldest first */
    private final Map<Long, List<ChatMsg>> history = new ConcurrentHashMap<>();
    /** roomId -> banned user ids */
    private final Map<Long, Set<Long>> banned = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private volatile boolean running = true;

    private LocalChatServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        controlServer = new ServerSocket(0, 50, loopback);
        pushServer = new ServerSocket(0, 50, loopback);
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        httpServer.createContext(LOGIN_PATH, this::handleLoginInfo);
    }

    public static LocalChatServer start() throws IOException {
        LocalChatServer server = new LocalChatServer();
        server.accept(server.controlServer, false);
        server.accept(server.pushServer, true);
        server.httpServer.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        LocalChatServer server = start();
        System.out.println("chat server: login " + server.loginUrl() + ", control " + server.controlPort() + ", push " + server.pushPort());
    }

    public int controlPort() {
        return controlServer.getLocalPort();
    }

    public int pushPort() {
        return pushServer.getLocalPort();
    }

    /** The URL to give XmLiveChatClient's chat-room service as its login URL. */
    public String loginUrl() {
        return loginHost() + LOGIN_PATH;
    }

    /** Host part of the login URL (config center "constants": liveChatLoginHostProduct; liveChatLoginPath is LOGIN_PATH). */
    public String loginHost() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** The login-info answer for one user of one room; ret 1 for a user id that is not positive. */
    public String loginInfoJson(long appId, long roomId, long userId) {
        if (userId <= 0 || roomId <= 0) {
            return "{\"ret\":1,\"msg\":\"wrong userId or roomId\"}";
        }
        return "{\"ret\":0,\"msg\":\"\",\"data\":{\"userId\":" + userId + ",\"chatId\":" + roomId
                + ",\"timeStamp\":" + System.currentTimeMillis()
                + ",\"controlCsInfo\":[{\"ip\":\"127.0.0.1\",\"port\":" + controlPort() + "}]"
                + ",\"pushCsInfo\":[{\"ip\":\"127.0.0.1\",\"port\":" + pushPort() + "}]}}";
    }

    public void ban(long roomId, long userId) {
        banned.computeIfAbsent(roomId, k -> ConcurrentHashMap.newKeySet()).add(userId);
    }

    public void unban(long roomId, long userId) {
        Set<Long> users = banned.get(roomId);
        if (users != null) {
            users.remove(userId);
        }
    }

    public boolean isBanned(long roomId, long userId) {
        Set<Long> users = banned.get(roomId);
        return users != null && users.contains(userId);
    }

    /** The users whose push socket is joined to the room. */
    public int memberCount(long roomId) {
        Set<Long> users = new java.util.HashSet<>();
        for (Session session : sessions) {
            if (session.push && session.roomId == roomId) {
                users.add(session.userId);
            }
        }
        return users.size();
    }

    /** Closes every socket of the user, as a dropped network would. */
    public void dropConnections(long userId) {
        for (Session session : sessions) {
            if (session.userId == userId) {
                session.close();
            }
        }
    }

    public void stop() {
        running = false;
        httpServer.stop(0);
        try {
            controlServer.close();
            pushServer.close();
        } catch (IOException ignore) {
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    private void handleLoginInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] body = loginInfoJson(parseLong(query.get("appId")), parseLong(query.get("roomId")), parseLong(query.get("userId")))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private void accept(final ServerSocket serverSocket, final boolean push) {
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    Session session = new Session(socket, push);
                    Thread reader = new Thread(() -> serve(session), "chat-server-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, push ? "chat-server-push" : "chat-server-control");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Session session) {
        try {
            DataInputStream in = new DataInputStream(session.socket.getInputStream());
            while (running) {
                int length = in.readInt();
                if (length < 2 || length > 4 * 1024 * 1024) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                int nameLength = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                String name = new String(body, 2, nameLength, StandardCharsets.UTF_8);
                ProtoAdapter<? extends Message> adapter = REQUESTS.get(name);
                if (adapter == null) {
                    continue;
                }
                Message request = adapter.decode(java.util.Arrays.copyOfRange(body, 2 + nameLength, body.length));
                if (!handle(session, request)) {
                    break;
                }
            }
        } catch (IOException ignore) {
        } finally {
            if (sessions.remove(session) && session.push) {
                pushMemberCount(session.roomId);
            }
            session.close();
        }
    }

    /** False ends the session. */
    private boolean handle(Session session, Message request) throws IOException {
        if (request instanceof RoomJoinReq) {
            return join(session, (RoomJoinReq) request);
        }
        if (!sessions.contains(session)) {
            return false;
        }
        if (request instanceof ChatMsgReq) {
            chat(session, (ChatMsgReq) request);
        } else if (request instanceof HistoryMsgReq) {
            history(session, (HistoryMsgReq) request);
        } else if (request instanceof RoomLeaveReq) {
            return false;
        }
        return true;
    }

    private boolean join(Session session, RoomJoinReq req) throws IOException {
        long userId = value(req.userId);
        long chatId = value(req.chatId);
        String signInfo = "" + userId + chatId + value(req.appId) + value(req.clientType) + value(req.timeStamp);
        String expected = LiveEncryptNative.getSignKey(signInfo);
        if (userId <= 0 || value(req.roomId) <= 0 || !expected.equals(req.signKey)) {
            session.send(new RoomJoinRsp(ResultCode.RESULT_CODE_FORBIDDEN.getValue(), "join refused: wrong sign or user", req.uniqueId));
            return false;
        }
        session.roomId = value(req.roomId);
        session.userId = userId;
        session.nickname = req.nickname;
        session.clientType = (int) value(req.clientType);
        sessions.add(session);
        session.send(new RoomJoinRsp(ResultCode.RESULT_CODE_OK.getValue(), "", req.uniqueId));
        if (session.push) {
            pushMemberCount(session.roomId);
        }
        return true;
    }

    private void chat(Session session, ChatMsgReq req) throws IOException {
        Set<Long> bannedUsers = banned.get(session.roomId);
        if (bannedUsers != null && bannedUsers.contains(session.userId)) {
            session.send(new ChatMsgRsp(ResultCode.RESULT_CODE_FORBIDDEN.getValue(), "you are banned in this room", req.uniqueId, 0, null));
            return;
        }
        long msgId = nextMsgId.getAndIncrement();
        ClientType clientType = ClientType.fromValue(session.clientType);
        ChatMsg msg = new ChatMsg(msgId,
                new UserInfo.Builder().userId(session.userId).nickName(session.nickname).build(),
                req.type, req.content, req.extend, System.currentTimeMillis(), clientType,
                req.groupType != null ? req.groupType : 0);
        history.computeIfAbsent(session.roomId, k -> new CopyOnWriteArrayList<>()).add(msg);
        session.send(new ChatMsgRsp(ResultCode.RESULT_CODE_OK.getValue(), "", req.uniqueId, 0, msgId));
        pushToRoom(session.roomId, msg);
    }

    /** The room's member count, as the room screen reads it (custom message type 2). */
    private void pushMemberCount(long roomId) {
        pushToRoom(roomId, new CustomMsg(2, ByteString.encodeUtf8("{\"msgType\":2,\"content\":" + memberCount(roomId) + "}")));
    }

    private void pushToRoom(long roomId, Message message) {
        for (Session member : sessions) {
            if (member.push && member.roomId == roomId) {
                try {
                    member.send(message);
                } catch (IOException e) {
                    member.close();
                }
            }
        }
    }

    private void history(Session session, HistoryMsgReq req) throws IOException {
        int groupType = req.groupType != null ? req.groupType : 0;
        long start = value(req.startTime);
        long end = value(req.endTime);
        int count = req.count != null && req.count > 0 ? req.count : 20;
        List<ChatMsg> matching = new ArrayList<>();
        for (ChatMsg msg : history.getOrDefault(session.roomId, new ArrayList<>())) {
            long time = value(msg.timeStamp);
            if ((msg.groupType != null ? msg.groupType : 0) == groupType
                    && (start <= 0 || time >= start) && (end <= 0 || time <= end)) {
                matching.add(msg);
            }
        }
        List<ChatMsg> last = matching.subList(Math.max(0, matching.size() - count), matching.size());
        session.send(new HistoryMsgRsp(ResultCode.RESULT_CODE_OK.getValue(), "", new ArrayList<>(last), req.uniqueId));
    }

    private static long value(Number number) {
        return number != null ? number.longValue() : 0;
    }
}
