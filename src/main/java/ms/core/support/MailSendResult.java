package ms.core.support;

/**
 * Outcome of one mail send as a code and message.
 */
public class MailSendResult {
	private String mcode;
 
	 private String mmsg;
	 
	 public MailSendResult(){
		 
	 }

	public String getMcode() {
		return mcode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public String getMmsg() {
		return mmsg;
	}

	public void setMmsg(String mmsg) {
		this.mmsg = mmsg;
	}	
}
