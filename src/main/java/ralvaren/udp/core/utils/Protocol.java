/*
 * Encodes and decodes the UDP packets exchanged between devices. Each packet starts with one of
 * five 3-byte headers that differ only in the middle byte, followed by a payload length that the
 * parsers read from bytes 3 to 6, then the payload; command packets put an 8-byte timestamp before
 * that length instead. The build methods fill a second ByteBuilder with the payload first, so its
 * length is known before it is written, and the matching parse methods read the length, bound it
 * with copyPayload, then read the fields in the same order. Strings travel as a length prefix plus
 * UTF-8 bytes through writeString and readString, so a change to one side must be mirrored on the
 * other.
 */
package ralvaren.udp.core.utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;

/**
 * Holds no instance state; every member is static.
 */
public class Protocol {

    // 握手包
    public static final int PROTOCOL_HAND = 0;

    // 心跳包
    public static final int PROTOCOL_HEART = 1;

    // 同步指令
    public static final int PROTOCOL_COMMAND = 2;

    // 请求绑定
    public static final int PROTOCOL_BIND = 3;

    // 自定义指令
    public static final int PROTOCOL_CUSTOM = 4;

    // 握手包头(0,-31,-1)
    public static final byte[] HAND_HEADER = new byte[]{(byte) 0, (byte) -31, (byte) -1};

    // 心跳包头(0,-30,-1)
    public static final byte[] HEART_HEADER = new byte[]{(byte) 0, (byte) -30, (byte) -1};

    // 指令包头(0,-29,-1)
    public static final byte[] COMMAND_HEADER = new byte[]{(byte) 0, (byte) -29, (byte) -1};

    // 绑定请求(0,-28,-1)
    public static final byte[] BIND_HEADER = new byte[]{(byte) 0, (byte) -28, (byte) -1};

    // 自定义包头(0,-27,-1)
    public static final byte[] CUSTOM_HEADER = new byte[]{(byte) 0, (byte) -27, (byte) -1};

    // 离线状态
    public static final int OFFLINE = 0;

    // 在线状态
    public static final int ONLINE = 1;

    /**
     * 获取协议类型
     *
     * @param headers 接收到的数据包
     * @return 协议类型
     */
    public static int getHeaderType(byte[] headers) {
        // A null packet falls through to -1; a non-null one must hold at least three bytes or the
        // indexing below throws.
        if (headers != null) {
            // In all five headers byte 0 is 0 and byte 2 is -1; only byte 1 selects the type.
            if (headers[0] == (byte) 0 && headers[1] == (byte) -31 && headers[2] == (byte) -1) {
                return PROTOCOL_HAND;
            } else if (headers[0] == (byte) 0 && headers[1] == (byte) -30 && headers[2] == (byte) -1) {
                return PROTOCOL_HEART;
            } else if (headers[0] == (byte) 0 && headers[1] == (byte) -29 && headers[2] == (byte) -1) {
                // Acknowledgements from buildAckData use COMMAND_HEADER too and also land here, so
                // the header alone does not tell an ack from a command.
                return PROTOCOL_COMMAND;
            } else if (headers[0] == (byte) 0 && headers[1] == (byte) -28 && headers[2] == (byte) -1) {
                return PROTOCOL_BIND;
            } else if (headers[0] == (byte) 0 && headers[1] == (byte) -27 && headers[2] == (byte) -1) {
                return PROTOCOL_CUSTOM;
            }
        }
        // -1 lies outside the 0 to 4 range of the PROTOCOL_ constants and marks an unknown header.
        return -1;
    }

    /**
     * 创建握手数据包
     *
     * @return 握手数据包
     */
    public static byte[] buildHandData() {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(HAND_HEADER);
        ByteBuilder buffer = new ByteBuilder();
        writeString(buffer, "BIG SCREEN");
        byte[] data = buffer.build();
        buffer.close();
        // The outer length counts the whole payload, including the string's own prefix: the
        // 10-byte "BIG SCREEN" becomes a 4 + 10 = 14-byte payload, written here as 14, for a 3 + 4
        // + 14 = 21-byte packet.
        builder.writeInt(data.length);
        builder.writeByteArray(data);
        byte[] result = builder.build();
        builder.close();
        return result;
    }

    /**
     * 创建绑定请求
     *
     * @param name 主机名称
     * @return 绑定请求数据包
     */
    public static byte[] buildBindData(String name) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(BIND_HEADER);
        ByteBuilder buffer = new ByteBuilder();
        // This is the same layout as the handshake; buildBindDevice reads it back.
        writeString(buffer, name);
        byte[] data = buffer.build();
        buffer.close();
        builder.writeInt(data.length);
        builder.writeByteArray(data);
        byte[] result = builder.build();
        builder.close();
        return result;
    }

    /**
     * 创建心跳包
     *
     * @param device 设备，写入其状态
     * @param name   设备名称
     * @return 心跳包数据
     */
    public static byte[] buildHeartData(Device device, String name) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(HEART_HEADER);
        ByteBuilder buffer = new ByteBuilder();
        writeString(buffer, name);
        // Status goes after the name, so buildDeviceByHeart reserves 8 payload bytes (name prefix
        // plus status) when bounding the name length.
        buffer.writeInt(device.getStatus());
        byte[] data = buffer.build();
        buffer.close();
        builder.writeInt(data.length);
        builder.writeByteArray(data);
        byte[] result = builder.build();
        builder.close();
        return result;
    }

    /**
     * 创建自定义的指令包
     *
     * @param time    时间戳
     * @param message 指令消息
     * @return 自定义的指令数据包
     */
    public static byte[] buildCustomCmdData(long time, byte[] message) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(CUSTOM_HEADER);
        // 发送的消息不进行字符集转换
        ByteBuilder buffer = new ByteBuilder();
        // Unlike buildCmdData, the time lies inside the counted payload here, so the length
        // written below is 8 + message.length; for a 5-byte message that is 13.
        buffer.writeLong(time);
        // The message is written raw, with no length of its own; the receiver takes everything
        // after the time as the message.
        buffer.writeByteArray(message);
        byte[] result = buffer.build();
        builder.writeInt(result.length);
        builder.writeByteArray(result);
        byte[] buff = builder.build();
        builder.close();
        return buff;
    }

    /**
     * 创建需要确认指令包
     *
     * @param time    时间戳
     * @param message 指令消息
     * @return 同步指令数据包
     */
    public static byte[] buildCmdData(long time, byte[] message) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(COMMAND_HEADER);
        // The time comes right after the header and the length after the time, so the length
        // covers only the message; buildCommand and getCommandTime read both from bytes 3 to 14.
        builder.writeLong(time);
        // 发送的消息不进行字符集转换
        builder.writeInt(message.length);
        // buildCommand reads this message back as a length-prefixed string, so the bytes passed in
        // are expected to come from buildMessage rather than raw text.
        builder.writeByteArray(message);
        byte[] buff = builder.build();
        builder.close();
        return buff;
    }

    /**
     * 创建确认包
     *
     * @param time 命令时间戳
     * @return 确认包数据
     */
    public static byte[] buildAckData(long time) {
        ByteBuilder builder = new ByteBuilder();
        // An ack carries only the header and the 8-byte time of the command it confirms, with no
        // length field: 3 + 8 = 11 bytes.
        builder.writeByteArray(COMMAND_HEADER);
        builder.writeLong(time);
        byte[] result = builder.build();
        builder.close();
        return result;
    }

    /**
     * 更加接收到的数据包构建Device对象
     *
     * @param ip     发送端的IP地址
     * @param packet 数据包
     * @return 心跳数据包
     */
    public static Device buildDeviceByHeart(String ip, byte[] packet) {
        // Returns null when the header is not the heartbeat header, so any packet of at least
        // three bytes may be passed in.
        if (packet[0] == HEART_HEADER[0] && packet[1] == HEART_HEADER[1] && packet[2] == HEART_HEADER[2]) {
            // copyOfRange pads with zeros past the end of the array, so a packet shorter than 7
            // bytes does not fail here; copyPayload then checks the resulting length against the
            // real packet.
            ByteParser parser = new ByteParser(Arrays.copyOfRange(packet, 3, 7));
            int length = parser.nextInt();
            parser.close();
            ByteParser buff = new ByteParser(copyPayload(packet, 7, length));
            // The name may use at most length - 8 bytes, leaving room for its own 4-byte prefix
            // and the trailing status int; a 20-byte payload allows a name of up to 12 bytes.
            String name = readString(buff, length - 8);
            int status = buff.nextInt();
            buff.close();
            // The timestamp is the local receive time, not a value sent by the peer.
            return new Device(ip, name, status, System.currentTimeMillis());
        }
        return null;
    }

    /**
     * 更加接收到的数据包构建Device对象
     *
     * @param ip     发送端的IP地址
     * @param packet 数据包
     * @return 握手数据包
     */
    public static Device buildHandDevice(String ip, byte[] packet) {
        if (packet[0] == HAND_HEADER[0] && packet[1] == HAND_HEADER[1] && packet[2] == HAND_HEADER[2]) {
            ByteParser parser = new ByteParser(Arrays.copyOfRange(packet, 3, 7));
            int length = parser.nextInt();
            parser.close();
            ByteParser buff = new ByteParser(copyPayload(packet, 7, length));
            // Here the payload holds only the name, so the limit subtracts just its 4-byte prefix.
            String name = readString(buff, length - 4);
            buff.close();
            // A handshake always yields an ONLINE device.
            return new Device(ip, name, ONLINE, System.currentTimeMillis());
        }
        return null;
    }

    /**
     * 更加接收到的数据包构建Device对象
     *
     * @param ip     发送端的IP地址
     * @param packet 数据包
     * @return 心跳数据包
     */
    public static Device buildBindDevice(String ip, byte[] packet) {
        if (packet[0] == BIND_HEADER[0] && packet[1] == BIND_HEADER[1] && packet[2] == BIND_HEADER[2]) {
            ByteParser parser = new ByteParser(Arrays.copyOfRange(packet, 3, 7));
            int length = parser.nextInt();
            parser.close();
            ByteParser buff = new ByteParser(copyPayload(packet, 7, length));
            String name = readString(buff, length - 4);
            buff.close();
            // A bind request always yields an OFFLINE device; the packet carries no status.
            return new Device(ip, name, OFFLINE, System.currentTimeMillis());
        }
        return null;
    }

    /**
     * 根据接收到的数据包构建自定义的指令
     *
     * @param ip     发送端的IP
     * @param packet 数据包
     * @return 指令封装对象
     */
    public static Command buildCustomCommand(String ip, byte[] packet) {
        // Unlike the Device parsers, this method does not check the header, so the packet is
        // expected to have been classified as PROTOCOL_CUSTOM beforehand.
        ByteParser parser1 = new ByteParser(Arrays.copyOfRange(packet, 3, 7));
        int dataLength = parser1.nextInt();
        parser1.close();
        // At least 8 bytes are needed for the time; below that, dataLength - 8 would be negative
        // and the array allocation would throw NegativeArraySizeException instead.
        if (dataLength < 8) {
            throw new IllegalArgumentException("length " + dataLength + " out of range");
        }
        ByteParser buff = new ByteParser(copyPayload(packet, 7, dataLength));
        long time = buff.nextLong();
        // Everything after the time is the message: a 13-byte payload gives a 5-byte message.
        byte[] buf = new byte[dataLength - 8];
        buff.nextByteArray(buf);
        // 消息不需要进行字符集转换
        Command command = new Command(ip, time, buf);
        // Marks the command as custom; buildCommand sets no type.
        command.setType(PROTOCOL_CUSTOM);
        buff.close();
        return command;
    }

    /**
     * 根据接收到的数据包构建需要确认指令对象
     *
     * @param ip     发送端的IP
     * @param packet 数据包
     * @return 指令封装对象
     */
    public static Command buildCommand(String ip, byte[] packet) {
        // Bytes 3 to 14 hold the 8-byte time followed by the 4-byte message length, in the order
        // buildCmdData writes them.
        ByteParser parser1 = new ByteParser(Arrays.copyOfRange(packet, 3, 15));
        long time = parser1.nextLong();
        int dataLength = parser1.nextInt();
        parser1.close();
        ByteParser parser = new ByteParser(copyPayload(packet, 15, dataLength));
        // The message is itself a length-prefixed string, so its text may use at most dataLength -
        // 4 bytes.
        String msg = readString(parser, dataLength - 4);
        Command command = new Command(ip, time, msg);
        parser.close();
        return command;
    }

    /**
     * 创建携带指定名称的握手数据包
     *
     * @param rev 名称
     * @return 握手数据包，名称为null时返回null
     */
    public static byte[] buildRevHandData(String rev) {
        // A null name returns null instead of a packet.
        if (!(rev != null)) {
            return null;
        }
        // Same layout as buildHandData, with the given name in place of the fixed one.
        ByteBuilder builder = new ByteBuilder();
        builder.writeByteArray(HAND_HEADER);
        ByteBuilder messageBuffer = new ByteBuilder();
        writeString(messageBuffer, rev);
        byte[] result = messageBuffer.build();
        messageBuffer.close();
        builder.writeInt(result.length);
        builder.writeByteArray(result);
        byte[] data = builder.build();
        builder.close();
        return data;
    }


    /**
     * 创建指令消息，即buildCommand用readString读回的带长度前缀的字符串
     *
     * @param msg 消息
     * @return 消息数据
     */
    public static byte[] buildMessage(String msg) {
        // The output has no header: just the length prefix and UTF-8 bytes, as the message
        // argument of buildCmdData.
        ByteBuilder builder = new ByteBuilder();
        writeString(builder, msg);
        byte[] data = builder.build();
        builder.close();
        return data;
    }

    /**
     * 把字符串写到字节构造器中
     *
     * @param builder
     * @param str
     */
    public static void writeString(ByteBuilder builder, String str) {
        // A null builder is silently ignored; str must not be null, since getBytes is called on
        // it.
        if (builder != null) {
            try {
                byte[] bytes = str.getBytes("UTF-8");
                // The prefix is the UTF-8 byte count, not String.length, so multi-byte characters
                // are counted correctly: "é" writes length 2.
                builder.writeInt(bytes.length);
                builder.writeByteArray(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从字节中读字符串
     *
     * @param parser
     * @return
     */
    public static String readString(ByteParser parser) {
        // Passes no real upper bound, so only a negative length is rejected.
        return readString(parser, Integer.MAX_VALUE);
    }

    /**
     * limit caps the declared length at the bytes the caller knows are left in the payload, so a
     * corrupt prefix fails with IllegalArgumentException before any array is allocated; with limit
     * 10, a prefix of 11 or -1 throws.
     */
    private static String readString(ByteParser parser, int limit) {
        if (parser != null) {
            int length = parser.nextInt();
            if (length < 0 || length > limit) {
                throw new IllegalArgumentException("length " + length + " out of range");
            }
            byte[] temp = new byte[length];
            parser.nextByteArray(temp);
            String string = null;
            try {
                string = new String(temp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return string;
        }
        // A null parser yields null rather than an exception.
        return null;
    }

    /**
     * Copies length bytes starting at from and throws IllegalArgumentException unless all of them
     * lie inside packet; unlike copyOfRange it never pads. With a 21-byte packet and from 7,
     * length 14 is accepted and 15 is rejected.
     */
    private static byte[] copyPayload(byte[] packet, int from, int length) {
        if (length < 0 || length > packet.length - from) {
            throw new IllegalArgumentException("length " + length + " out of range");
        }
        return Arrays.copyOfRange(packet, from, from + length);
    }

    /**
     * Returns -1 for a null parser; since -1 is also a valid byte, the result alone does not show
     * which case occurred.
     */
    public static byte readByte(ByteParser parser) {
        if (parser != null) {
            return parser.nextByte();
        }
        return (byte) -1;
    }

    /**
     * 读取命令包的命令时间戳
     *
     * @param data 数据包
     * @return 命令时间戳
     */
    public static long getCommandTime(byte[] data) {
        // Works for both command and ack packets: an 11-byte ack has only bytes 3 to 10, and
        // copyOfRange pads the missing bytes with zeros, which the long read never reaches.
        ByteParser parser = new ByteParser(Arrays.copyOfRange(data, 3, 15));
        long result = parser.nextLong();
        parser.close();
        return result;
    }
}
