/*
 * Checks the UDP protocol helpers by building bytes and parsing them back. ByteBuilder and
 * ByteParser must agree on the order and width of every field, and each Protocol build method is
 * paired with the parser that reads its packet, so a change to one side shows up as a failed round
 * trip.
 */
package ralvaren.udp.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;

public class ProtocolTest {

    @Test
    public void byteBuilderAndParserRoundTripLittleEndian() {
        ByteBuilder builder = new ByteBuilder();
        // Integers are written low byte first, so 0x12345678 becomes 78 56 34 12, which are the
        // first four bytes checked below.
        builder.writeInt(0x12345678);
        builder.writeLong(-2L);
        builder.writeSpecFloat(-1.5f);
        // build() is taken before close, and the returned array is still read after the builder is
        // closed.
        byte[] data = builder.build();
        builder.close();
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, java.util.Arrays.copyOf(data, 4));
        // The parser must read fields in the order and widths written: int, then long, then the
        // special float.
        ByteParser parser = new ByteParser(data);
        assertEquals(0x12345678, parser.nextInt());
        assertEquals(-2L, parser.nextLong());
        assertEquals(-1.5f, parser.nextSpecFloat(), 0f);
    }

    @Test
    public void packetsReadBackAsBuilt() {
        Command command = Protocol.buildCommand("127.0.0.2",
                Protocol.buildCmdData(1234567890123L, Protocol.buildMessage("{\"msgType\":5,\"名\":1}")));
        assertEquals("{\"msgType\":5,\"名\":1}", command.getMsg());
        assertEquals(1234567890123L, command.getTime());
        assertEquals(Protocol.PROTOCOL_COMMAND, command.getType());

        Command custom = Protocol.buildCustomCommand("127.0.0.2", Protocol.buildCustomCmdData(7L, new byte[]{1, 2, 3}));
        assertEquals(Protocol.PROTOCOL_CUSTOM, custom.getType());
        assertEquals(7L, custom.getTime());
        assertArrayEquals(new byte[]{1, 2, 3}, custom.getCmd());

        Device server = new Device("127.0.0.1", "BIG SCREEN", Protocol.ONLINE, 0);
        // Heart data built from the server device and a MAC parses back into a device carrying
        // that MAC and the ONLINE status.
        Device heart = Protocol.buildDeviceByHeart("127.0.0.2", Protocol.buildHeartData(server, "AA:BB:CC:DD:EE:FF"));
        assertEquals("AA:BB:CC:DD:EE:FF", heart.getMac());
        assertEquals(Protocol.ONLINE, heart.getStatus());
        assertEquals("AA:BB:CC:DD:EE:FF",
                Protocol.buildHandDevice("127.0.0.2", Protocol.buildRevHandData("AA:BB:CC:DD:EE:FF")).getMac());
        assertEquals("AA:BB:CC:DD:EE:FF",
                Protocol.buildBindDevice("127.0.0.2", Protocol.buildBindData("AA:BB:CC:DD:EE:FF")).getMac());

        byte[] ack = Protocol.buildAckData(1234567890123L);
        // ACK data carries the command header type, and the time is read back from the same bytes.
        assertEquals(Protocol.PROTOCOL_COMMAND, Protocol.getHeaderType(ack));
        assertEquals(1234567890123L, Protocol.getCommandTime(ack));
    }
}
