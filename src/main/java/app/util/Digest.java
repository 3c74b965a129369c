package app.util;

/**
 * Provides an object that can digest information.
 */
public abstract class Digest {
    /**
     * Updates the digest with the given range of data.
     *
     * @param data the data to digest
     * @param begin the offset to begin the digesting at.
     * @param length the length of the array to digest
     * @return this digest for chaining
     */
    public abstract Digest update( byte[] data, int begin, int length );
    
    /**
     * Finishes the digest and returns the hash.
     *
     * @return the digested hash
     */
    public abstract byte[] digest();
    
}
