package dorladex.lsw.lsw;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import dorladex.dorladex.Debug;
import dorladex.lsw.snmpwrapper.SnmpResponse;

/**
	The SNMP agent of an LSW8F-S switch, its values read and set by name:
	"System" (the whole system group, sysDescr first), a value of the
	system group (sysName...), or a column of the interface table
	(ifAdminStatus...), which has one value a port. Several values are
	joined by "|".
	*/
public class SnmpDevice {
	/** The switch's ports. */
	public static final int PORTS = 8;
	static final String[] SYSTEM = {"sysDescr", "sysObjectID", "sysUpTime", "sysContact",
									"sysName", "sysLocation", "sysServices"};
	// the interface table's columns and their numbers
	static final String[] PORT = {"ifAdminStatus", "ifOperStatus", "ifInOctets", "ifInUcastPkts",
									"ifOutOctets", "ifOutUcastPkts"};
	static final int[] PORT_COLUMN = {7, 8, 10, 11, 16, 17};

	String address;
	String getCommunity, setCommunity;
	Snmp snmp;
	int timeout, retries;

	/** communities: the get and the set community; null: "public" for both. */
	public SnmpDevice(String address, Vector communities) {
		this.address = address;
		getCommunity = setCommunity = "public";
		if (communities!=null) {
			getCommunity = (String)communities.elementAt(0);
			setCommunity = (String)communities.elementAt(1);
		}
	}

	/** Opens the session; each request waits timeoutMs for an answer, and is sent again retries times. */
	public void initSnmp(int timeoutMs, int retries) {
		timeout = timeoutMs;
		this.retries = retries;
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		} catch (IOException e) {
			Debug.printStackTrace(e);
		}
	}

	public void closeSnmp() {
		try {
			if (snmp!=null)
				snmp.close();
		} catch (IOException e) {
			Debug.printStackTrace(e);
		}
	}

	public SnmpResponse get(String name) {
		return request(PDU.GET, name, null);
	}

	/** Sets the values of name, one a port ("|" between them) for the interface table. */
	public SnmpResponse set(String name, String value) {
		return request(PDU.SET, name, value);
	}

	// The OIDs a name stands for; none for an unknown name
	Vector oids(String name) {
		Vector v = new Vector();
		for (int i = 0; i<SYSTEM.length; i++) {
			if (name.equals("System") || name.equals(SYSTEM[i]))
				v.addElement(new OID("1.3.6.1.2.1.1."+(i+1)+".0"));
		}
		for (int i = 0; i<PORT.length; i++) {
			if (name.equals(PORT[i])) {
				for (int p = 1; p<=PORTS; p++)
					v.addElement(new OID("1.3.6.1.2.1.2.2.1."+PORT_COLUMN[i]+"."+p));
			}
		}
		return v;
	}

	SnmpResponse request(int type, String name, String value) {
		Vector oids = oids(name);
		if (oids.size()==0)
			return new SnmpResponse(false, "Unknown value "+name+".");
		PDU pdu = new PDU();
		pdu.setType(type);
		StringTokenizer stk = new StringTokenizer(value==null ? "" : value, "|");
		for (int i = 0; i<oids.size(); i++) {
			Variable var = null;
			// the interface table's values are numbers, the system group's text
			if (type==PDU.SET && name.startsWith("if"))
				var = new Integer32(Integer.parseInt(stk.nextToken().trim()));
			else if (type==PDU.SET)
				var = new OctetString(value);
			pdu.add(var==null ? new VariableBinding((OID)oids.elementAt(i))
								: new VariableBinding((OID)oids.elementAt(i), var));
		}
		CommunityTarget target = new CommunityTarget(new UdpAddress(address+"/161"),
								new OctetString(type==PDU.SET ? setCommunity : getCommunity));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(timeout);
		target.setRetries(retries);
		try {
			ResponseEvent ev = snmp.send(pdu, target);
			PDU resp = ev.getResponse();
			if (resp==null)
				return new SnmpResponse(false, "No answer from "+address+".");
			if (resp.getErrorStatus()!=PDU.noError)
				return new SnmpResponse(false, resp.getErrorStatusText());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i<resp.size(); i++)
				sb.append((i==0 ? "" : "|")+resp.get(i).toValueString());
			return new SnmpResponse(true, sb.toString());
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return new SnmpResponse(false, e.toString());
		}
	}
}
