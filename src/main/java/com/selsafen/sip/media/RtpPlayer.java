/*
 * Declares static native entry points whose bodies live in a JNI library.
 */
package com.selsafen.sip.media;

public class RtpPlayer 
{

	
	public static native int p(Object buffer, short[] decResult);

	public native static int M(int nCodecType, byte[] pEncBits,  short[] decResult, int encByteCount);

	/**
	 * Loads that library at class initialization, before any native method here can be called.
	 */
	static
	{
		System.loadLibrary("jnizayanV5");
	}

	public static native int c(int nMode);


	public static native int m(int nCodecType, short[] pSampleBuffer, int nSampleNum, byte[] pEncodedBuffer, int nEncodeBufferIndex, int nSID, int nMode);

	public static native int y(short vadthrarg, short Nfrrmarg, byte hangover, byte burstarg, int frmlen, int FrameCount, String vadsdbarg);

}
