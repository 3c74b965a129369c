package app.packet;

import java.math.BigInteger;

/**
 * Contains operations for integers that can be deconstructed into a fixed
 * number of bytes.
 */
public final class IntegerBytes {
    
    /**
     * Converts a number into a big-endian byte array with twelve bytes.
     *
     * @param n the number to convert
     * @return the number as a twelve byte array
     */
    public static byte[] toBytes12( BigInteger n ) {
        // The result is always exactly 12 bytes. Shorter values are right-aligned and left-filled
        // with zeros.
        final byte[] bytes = new byte[ 12 ];
        final byte[] bigValue = n.toByteArray();
        // BigInteger can emit an extra leading sign byte, so 13 bytes are trimmed by skipping
        // index 0.
        if( bigValue.length > 12 ) {
            System.arraycopy( bigValue, 1, bytes, 0, 12 );
        } else {
            System.arraycopy( bigValue, 0, bytes, 12 - bigValue.length,
                    bigValue.length );
        }
        return bytes;
    }
    
}
