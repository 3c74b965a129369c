package app.packet;

/**
 * Provides some general static stuff for packets
 */
public final class PacketConstants {
    /** Magic bytes used by the packet format. */
    public static final byte[] MAGIC = { '!', 0x12, (byte)0xa4, 'B' };
}
