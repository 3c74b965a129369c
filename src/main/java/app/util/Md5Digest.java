/*
 * Computes an MD5 hash over bytes fed in any number of chunks, then returns it as 16 bytes.
 * Callers feed data through update() (the constructors and the static helper do this for them),
 * and digest() pads the stream, adds its bit length and finishes it. Incoming bytes collect in a
 * 64-byte buffer; each full block is mixed into the four-word state, and any leftover bytes wait
 * for the next call. Once digest() has produced a result, that result is cached and later updates
 * are ignored until reset() is called.
 */
package app.util;

import app.text.StringHelper;

import java.nio.charset.StandardCharsets;

/**
 * An MD5 digest implementation.
 */
public class Md5Digest extends Digest {
    /** The padding required for the digest */
    public static byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0 };
    
    /**
     * Digests the byte array data
     *
     * @param data the byte data to digest
     * @return the digested data
     */
    public static byte[] digest( byte[] data ) {
        // Hashes the whole array in one pass: data.length bytes starting at offset 0.
        return new Md5Digest( data, 0, data.length ).digest();
    }
    
    // -------------------------------------------------------------
    
    /** The state used to digest */
    public int[] state;
    
    /** A temporary buffer use for digesting */
    public byte[] buffer;
    
    /** The length of the buffer */
    public int bufferLength;
    
    /** The digest that we'll use */
    public byte[] digest;
    
    /** The byte count that we're processing */
    public long byteCount;
    
    /**
     * Creates an MD5 digester over the UTF-8 bytes of a string
     *
     * @param str the string to digest
     */
    public Md5Digest( String str ) {
        // reset() must run first, because the buffer and state arrays are only created there and
        // update() would otherwise hit null arrays.
        reset();
        // The string is turned into UTF-8 bytes, so the hash depends on that encoding and not on
        // the platform default charset.
        byte[] data = str.getBytes( StandardCharsets.UTF_8 );
        update( data, 0, data.length );
    }
    
    /**
     * Creates an MD5 digester from a byte array
     *
     * @param data the byte array to digest
     * @param offset the offset to begin the digesting of the input
     * @param len the length of bytes to digest
     */
    public Md5Digest( byte[] data, int offset, int len ) {
        // As in the string constructor, reset() creates the buffer and state before the first
        // update() uses them.
        reset();
        update( data, offset, len );
    }
    
    /**
     * Gets the digest for the md5 digester
     *
     * @return the digest for the data that was passed to the md5 object.
     */
    @Override
    public byte[] digest() {
        // A finished result is returned as the same array object every time, so a caller that
        // changes it also changes what later calls return.
        if( digest != null )
            return digest;
        // Chooses a pad length so that the buffered bytes plus the pad plus 8 length bytes end
        // exactly on a 64-byte boundary, and the pad is never zero. For example, bufferLength 10
        // gives 64 - 18 = 46, and 10 + 46 + 8 = 64. bufferLength 56 gives a full 64, and
        // bufferLength 60 gives 64 - 4 = 60, so both finish after a second block.
        int padLen = 64 - ( bufferLength + 8 ) % 64;
        
        // The bit count is taken before the padding updates below, because update() adds their
        // lengths to byteCount as well. The bytes are stored low byte first: byteCount 3 gives
        // lenbits 24, so buf[0] is 24 and the other seven bytes are 0.
        long lenbits = byteCount * 8;
        byte[] buf = new byte[ 8 ];
        for( int j = 0; j < 8; j++ ) {
            buf[ j ] = (byte) ( lenbits % 256 );
            lenbits >>= 8;
        }
        // After this update, bufferLength is exactly 56, so the eight length bytes fill the block
        // and it is processed inside update().
        update( PADDING, 0, padLen );
        update( buf, 0, 8 );
        // The four state words are written low byte first, word 0 first, which gives 16 output
        // bytes.
        digest = new byte[ 16 ];
        int i = 0;
        for( int j = 0; j < 4; j++ ) {
            digest[ i++ ] = (byte) ( state[ j ] & 0xFF );
            digest[ i++ ] = (byte) ( state[ j ] >>> 8 & 0xFF );
            digest[ i++ ] = (byte) ( state[ j ] >>> 16 & 0xFF );
            digest[ i++ ] = (byte) ( state[ j ] >>> 24 & 0xFF );
        }
        return digest;
    }
    
    /**
     * Loops around the data and does some simple digestion using the MD5
     * algorithm to do so.
     *
     * @param data the data to digest
     * @param offset the offset to begin digesting at
     * @param len the number of bytes to digest
     * @return this object for chaining
     */
    @Override
    public Digest update( byte[] data, int offset, int len ) {
        // Once a digest exists, input is dropped silently so that the cached result stays
        // consistent.
        if( digest != null )
            return this;
        // byteCount counts every byte passed in, including the padding and length bytes that
        // digest() feeds.
        byteCount += len;
        // Runs once for each block that the new bytes can complete. For example, with bufferLength
        // 60 and len 10, n is 4, so one block is processed, then offset moves by 4 and len falls
        // to 6; the check 6 >= 64 fails, and 6 bytes are left buffered.
        while( len >= buffer.length - bufferLength ) {
            int n = buffer.length - bufferLength;
            for( int j = 0; j < n; j++ )
                buffer[ bufferLength + j ] = data[ offset + j ];
            
            // This local variable refers to the same array as the field, so the additions at the
            // end of the block update the field directly.
            int[] state = this.state;
            
            // The rounds work on copies, so the chaining value before the block is still in the
            // array when the results are added back.
            int a = state[ 0 ];
            int b = state[ 1 ];
            int c = state[ 2 ];
            int d = state[ 3 ];
            
            // Builds sixteen words from the block, each low byte first. The top byte needs no 0xFF
            // mask, because shifting it left by 24 pushes its sign-extension bits out of the int.
            int[] x = { buffer[ 0 ] & 0xFF | ( buffer[ 1 ] & 0xFF ) << 8
                    | ( buffer[ 2 ] & 0xFF ) << 16 | buffer[ 3 ] << 24,
                    buffer[ 4 ] & 0xFF | ( buffer[ 5 ] & 0xFF ) << 8
                            | ( buffer[ 6 ] & 0xFF ) << 16 | buffer[ 7 ] << 24,
                    buffer[ 8 ] & 0xFF | ( buffer[ 9 ] & 0xFF ) << 8
                            | ( buffer[ 10 ] & 0xFF ) << 16 | buffer[ 11 ] << 24,
                    buffer[ 12 ] & 0xFF | ( buffer[ 13 ] & 0xFF ) << 8
                            | ( buffer[ 14 ] & 0xFF ) << 16 | buffer[ 15 ] << 24,
                    buffer[ 16 ] & 0xFF | ( buffer[ 17 ] & 0xFF ) << 8
                            | ( buffer[ 18 ] & 0xFF ) << 16 | buffer[ 19 ] << 24,
                    buffer[ 20 ] & 0xFF | ( buffer[ 21 ] & 0xFF ) << 8
                            | ( buffer[ 22 ] & 0xFF ) << 16 | buffer[ 23 ] << 24,
                    buffer[ 24 ] & 0xFF | ( buffer[ 25 ] & 0xFF ) << 8
                            | ( buffer[ 26 ] & 0xFF ) << 16 | buffer[ 27 ] << 24,
                    buffer[ 28 ] & 0xFF | ( buffer[ 29 ] & 0xFF ) << 8
                            | ( buffer[ 30 ] & 0xFF ) << 16 | buffer[ 31 ] << 24,
                    buffer[ 32 ] & 0xFF | ( buffer[ 33 ] & 0xFF ) << 8
                            | ( buffer[ 34 ] & 0xFF ) << 16 | buffer[ 35 ] << 24,
                    buffer[ 36 ] & 0xFF | ( buffer[ 37 ] & 0xFF ) << 8
                            | ( buffer[ 38 ] & 0xFF ) << 16 | buffer[ 39 ] << 24,
                    buffer[ 40 ] & 0xFF | ( buffer[ 41 ] & 0xFF ) << 8
                            | ( buffer[ 42 ] & 0xFF ) << 16 | buffer[ 43 ] << 24,
                    buffer[ 44 ] & 0xFF | ( buffer[ 45 ] & 0xFF ) << 8
                            | ( buffer[ 46 ] & 0xFF ) << 16 | buffer[ 47 ] << 24,
                    buffer[ 48 ] & 0xFF | ( buffer[ 49 ] & 0xFF ) << 8
                            | ( buffer[ 50 ] & 0xFF ) << 16 | buffer[ 51 ] << 24,
                    buffer[ 52 ] & 0xFF | ( buffer[ 53 ] & 0xFF ) << 8
                            | ( buffer[ 54 ] & 0xFF ) << 16 | buffer[ 55 ] << 24,
                    buffer[ 56 ] & 0xFF | ( buffer[ 57 ] & 0xFF ) << 8
                            | ( buffer[ 58 ] & 0xFF ) << 16 | buffer[ 59 ] << 24,
                    buffer[ 60 ] & 0xFF | ( buffer[ 61 ] & 0xFF ) << 8
                            | ( buffer[ 62 ] & 0xFF ) << 16 | buffer[ 63 ] << 24 };
            
            // First round: sixteen steps take the words in order 0 to 15. Each step rotates the
            // value from StringHelper.sum by a fixed amount and adds the register to its left in
            // the a, b, c, d cycle.
            a = b + Integer.rotateLeft( StringHelper.sum( b & c | ~b & d, x[ 0 ], -680876936, a ), 7 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & b | ~a & c, x[ 1 ], -389564586, d ), 12 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & a | ~d & b, x[ 2 ], 606105819, c ), 17 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & d | ~c & a, x[ 3 ], -1044525330, b ), 22 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & c | ~b & d, x[ 4 ], -176418897, a ), 7 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & b | ~a & c, x[ 5 ], 1200080426, d ), 12 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & a | ~d & b, x[ 6 ], -1473231341, c ), 17 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & d | ~c & a, x[ 7 ], -45705983, b ), 22 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & c | ~b & d, x[ 8 ], 1770035416, a ), 7 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & b | ~a & c, x[ 9 ], -1958414417, d ), 12 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & a | ~d & b, x[ 10 ], -42063, c ), 17 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & d | ~c & a, x[ 11 ], -1990404162, b ), 22 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & c | ~b & d, x[ 12 ], 1804603682, a ), 7 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & b | ~a & c, x[ 13 ], -40341101, d ), 12 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & a | ~d & b, x[ 14 ], -1502002290, c ), 17 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & d | ~c & a, x[ 15 ], 1236535329, b ), 22 );
            // Second round: a different selection function, and the words are picked starting at 1
            // and stepping by 5 modulo 16, with rotations of 5, 9, 14 and 20.
            a = b + Integer.rotateLeft( StringHelper.sum( b & d | c & ~d, x[ 1 ], -165796510, a ), 5 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & c | b & ~c, x[ 6 ], -1069501632, d ), 9 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & b | a & ~b, x[ 11 ], 643717713, c ), 14 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & a | d & ~a, x[ 0 ], -373897302, b ), 20 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & d | c & ~d, x[ 5 ], -701558691, a ), 5 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & c | b & ~c, x[ 10 ], 38016083, d ), 9 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & b | a & ~b, x[ 15 ], -660478335, c ), 14 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & a | d & ~a, x[ 4 ], -405537848, b ), 20 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & d | c & ~d, x[ 9 ], 568446438, a ), 5 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & c | b & ~c, x[ 14 ], -1019803690, d ), 9 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & b | a & ~b, x[ 3 ], -187363961, c ), 14 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & a | d & ~a, x[ 8 ], 1163531501, b ), 20 );
            a = b + Integer.rotateLeft( StringHelper.sum( b & d | c & ~d, x[ 13 ], -1444681467, a ), 5 );
            d = a + Integer.rotateLeft( StringHelper.sum( a & c | b & ~c, x[ 2 ], -51403784, d ), 9 );
            c = d + Integer.rotateLeft( StringHelper.sum( d & b | a & ~b, x[ 7 ], 1735328473, c ), 14 );
            b = c + Integer.rotateLeft( StringHelper.sum( c & a | d & ~a, x[ 12 ], -1926607734, b ), 20 );
            // Third round: XOR of the three other registers, words starting at 5 and stepping by
            // 3, rotations of 4, 11, 16 and 23.
            a = b + Integer.rotateLeft( StringHelper.sum( b ^ c ^ d, x[ 5 ], -378558, a ), 4 );
            d = a + Integer.rotateLeft( StringHelper.sum( a ^ b ^ c, x[ 8 ], -2022574463, d ), 11 );
            c = d + Integer.rotateLeft( StringHelper.sum( d ^ a ^ b, x[ 11 ], 1839030562, c ), 16 );
            b = c + Integer.rotateLeft( StringHelper.sum( c ^ d ^ a, x[ 14 ], -35309556, b ), 23 );
            a = b + Integer.rotateLeft( StringHelper.sum( b ^ c ^ d, x[ 1 ], -1530992060, a ), 4 );
            d = a + Integer.rotateLeft( StringHelper.sum( a ^ b ^ c, x[ 4 ], 1272893353, d ), 11 );
            c = d + Integer.rotateLeft( StringHelper.sum( d ^ a ^ b, x[ 7 ], -155497632, c ), 16 );
            b = c + Integer.rotateLeft( StringHelper.sum( c ^ d ^ a, x[ 10 ], -1094730640, b ), 23 );
            a = b + Integer.rotateLeft( StringHelper.sum( b ^ c ^ d, x[ 13 ], 681279174, a ), 4 );
            d = a + Integer.rotateLeft( StringHelper.sum( a ^ b ^ c, x[ 0 ], -358537222, d ), 11 );
            c = d + Integer.rotateLeft( StringHelper.sum( d ^ a ^ b, x[ 3 ], -722521979, c ), 16 );
            b = c + Integer.rotateLeft( StringHelper.sum( c ^ d ^ a, x[ 6 ], 76029189, b ), 23 );
            a = b + Integer.rotateLeft( StringHelper.sum( b ^ c ^ d, x[ 9 ], -640364487, a ), 4 );
            d = a + Integer.rotateLeft( StringHelper.sum( a ^ b ^ c, x[ 12 ], -421815835, d ), 11 );
            c = d + Integer.rotateLeft( StringHelper.sum( d ^ a ^ b, x[ 15 ], 530742520, c ), 16 );
            b = c + Integer.rotateLeft( StringHelper.sum( c ^ d ^ a, x[ 2 ], -995338651, b ), 23 );
            // Fourth round: uses c ^ (b | ~d) and its rotations, words starting at 0 and stepping
            // by 7, rotations of 6, 10, 15 and 21.
            a = b + Integer.rotateLeft( StringHelper.sum( c ^ ( b | ~d ), x[ 0 ], -198630844, a ), 6 );
            d = a + Integer.rotateLeft( StringHelper.sum( b ^ ( a | ~c ), x[ 7 ], 1126891415, d ), 10 );
            c = d + Integer.rotateLeft( StringHelper.sum( a ^ ( d | ~b ), x[ 14 ], -1416354905, c ), 15 );
            b = c + Integer.rotateLeft( StringHelper.sum( d ^ ( c | ~a ), x[ 5 ], -57434055, b ), 21 );
            a = b + Integer.rotateLeft( StringHelper.sum( c ^ ( b | ~d ), x[ 12 ], 1700485571, a ), 6 );
            d = a + Integer.rotateLeft( StringHelper.sum( b ^ ( a | ~c ), x[ 3 ], -1894986606, d ), 10 );
            c = d + Integer.rotateLeft( StringHelper.sum( a ^ ( d | ~b ), x[ 10 ], -1051523, c ), 15 );
            b = c + Integer.rotateLeft( StringHelper.sum( d ^ ( c | ~a ), x[ 1 ], -2054922799, b ), 21 );
            a = b + Integer.rotateLeft( StringHelper.sum( c ^ ( b | ~d ), x[ 8 ], 1873313359, a ), 6 );
            d = a + Integer.rotateLeft( StringHelper.sum( b ^ ( a | ~c ), x[ 15 ], -30611744, d ), 10 );
            c = d + Integer.rotateLeft( StringHelper.sum( a ^ ( d | ~b ), x[ 6 ], -1560198380, c ), 15 );
            b = c + Integer.rotateLeft( StringHelper.sum( d ^ ( c | ~a ), x[ 13 ], 1309151649, b ), 21 );
            a = b + Integer.rotateLeft( StringHelper.sum( c ^ ( b | ~d ), x[ 4 ], -145523070, a ), 6 );
            d = a + Integer.rotateLeft( StringHelper.sum( b ^ ( a | ~c ), x[ 11 ], -1120210379, d ), 10 );
            c = d + Integer.rotateLeft( StringHelper.sum( a ^ ( d | ~b ), x[ 2 ], 718787259, c ), 15 );
            b = c + Integer.rotateLeft( StringHelper.sum( d ^ ( c | ~a ), x[ 9 ], -343485551, b ), 21 );
            
            // Adding the round results to the previous state, with int overflow wrapping as MD5
            // requires, links this block to every block before it.
            state[ 0 ] += a;
            state[ 1 ] += b;
            state[ 2 ] += c;
            state[ 3 ] += d;
            
            // Moves past the bytes consumed from data. Setting bufferLength to 0 lets the next
            // pass copy a full 64 bytes.
            offset += n;
            len -= n;
            bufferLength = 0;
        }
        // Leftover bytes, always fewer than the free space in the buffer, are stored for a later
        // update() or for digest().
        for( int j = 0; j < len; j++ )
            buffer[ bufferLength + j ] = data[ offset + j ];
        bufferLength += len;
        return this;
    }
    
    /**
     * Resets the digest
     */
    public final void reset() {
        byteCount = 0;
        // The block buffer is 64 bytes, and update() uses its length as the block size.
        buffer = new byte[ 64 ];
        bufferLength = 0;
        
        // These are the initial chaining values that MD5 fixes; each new hash has to start from
        // exactly these four words.
        state = new int[ 4 ];
        state[ 0 ] = 1732584193;
        state[ 1 ] = -271733879;
        state[ 2 ] = -1732584194;
        state[ 3 ] = 271733878;
        // Clearing the cached result lets update() accept input again and lets digest() compute a
        // fresh hash.
        digest = null;
    }
}
