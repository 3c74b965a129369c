package app.sip.control;

import java.io.Serializable;

/**
 * Process-wide settings, reached through getInstance and shared by signalling and media code.
 */
public class SipSettings implements Serializable{
	public static SipSettings instance;
	public String localIp;
	public int sipPort;
	public int localRtpPort;
	public String transport;
	public String accountId;
	public String userName;
	public String serverAddress;
	public String serverIp;
	public String balance;
	public Boolean mediaEnabled;
	public int mediaPort;
	public int rtpPort;
	public boolean useTcp;
	public boolean secure;
	public int maxCalls;

	/**
	 * Lazy and unsynchronized; racing first calls may create separate instances.
	 */
	public static SipSettings getInstance(){
		if(instance == null){
			instance = new SipSettings();
		}
		return instance;
	}

	public void setRegisterUri(String registerUri) {

	}

	public int getSipPort() {
		return sipPort;
	}
}
