/*
 * Holds media and account settings in one lazily created shared instance. SipServiceListener
 * writes it; ReceiveThread, SendTask, RegisterUdpTask and StartSessionTask read it.
 */
package app.sip.control;

import java.io.Serializable;

public class SipSettings implements Serializable{
	public static SipSettings instance;
	public String mediaMode;
	public int tcpPtime;
	public int tcpCount;
	public String ptime;
	public String user;
	public String password;
	public String opcode;
	public String outboundHost;
	public String sipHost;
	/**
	 * Boxed, so it is null until setMediaParams sets it.
	 */
	public Boolean splitRecord;
	public int tcpSockInc;
	public int udpCount;
	public boolean isStun;
	public boolean isVad;
	public int udpSpCount;

	public static SipSettings getInstance(){
		if(instance == null){
			instance = new SipSettings();
		}
		return instance;
	}

	public void setRegisterUri(String registerUri) {

	}

	public int getTcpPtime() {
		return tcpPtime;
	}
}
