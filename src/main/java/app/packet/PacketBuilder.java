package app.packet;

import java.util.LinkedList;
import java.util.List;

/**
 * A builder that collects packets and keeps their total length in a header.
 */
public final class PacketBuilder {
    /** The header */
    public final byte[] header = new byte[20];
    
    public int length = 0;
    
    public final List<byte[]> packets = new LinkedList<>();
    
    /**
     * Adds a packet to the list of packets
     *
     * @param id the packet id
     * @param buffer the buffer that holds the packet data
     * @return this packet builder
     */
    public PacketBuilder addPacket( int id, byte[] buffer ) {
        // Pads the payload to a multiple of four bytes; for example, a 5-byte buffer gets 3 bytes
        // of padding, giving a 12-byte packet.
        final int padding = ( buffer.length % 4 == 0 ) ? 0
                : ( 4 - ( buffer.length % 4 ) );
     
        // The packet starts with a 4-byte prefix: the id, then the unpadded payload length, each
        // as a big-endian short. The zero padding follows the payload.
        final byte[] packet = new byte[ 4 + buffer.length + padding ];
        writeShort( id, packet, 0 );
        writeShort( buffer.length, packet, 2 );
        System.arraycopy( buffer, 0, packet, 4, buffer.length );
        
        // The length covers the packet bodies only, not the 20-byte header.
        length += packet.length;
        packets.add( packet );
        // The header is rewritten on every add, so it always holds the running total. Only the low
        // 16 bits are kept.
        writeShort( length, header, 2 );
        return this;
    }
    
    /**
     * Writes the low 16 bits of s in big-endian order; higher bits are dropped.
     */
    public final void writeShort(final int s, final byte[] buffer, final int start) {
        buffer[start] = (byte) ((s >> 8) & 0xFF);
        buffer[start + 1] = (byte) (s & 0xFF);
    }
    
}
