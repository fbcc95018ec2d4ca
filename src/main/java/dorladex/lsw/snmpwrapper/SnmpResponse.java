package dorladex.lsw.snmpwrapper;

/**
	The outcome of an SNMP request: whether it succeeded, and the values
	read (joined by "|") or why it failed.
	*/
public class SnmpResponse {
	public boolean status;
	public String msg;

	public SnmpResponse(boolean status, String msg) {
		this.status = status;
		this.msg = msg;
	}
}
