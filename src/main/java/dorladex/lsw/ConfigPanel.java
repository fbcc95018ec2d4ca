package dorladex.lsw;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import dorladex.dorladex.ButtonDialog;
import dorladex.lsw.lsw.SnmpDevice;
import dorladex.lsw.snmpwrapper.SnmpResponse;

/**
	The switch's settings: its name, contact and location, and whether each
	port is enabled. They are read from the switch on a thread of its own
	(a slow switch may take a while); Apply sets them through the set
	community.
	*/
public class ConfigPanel extends Panel implements ActionListener, Runnable {
	static final String[] NAMES = {"sysName", "sysContact", "sysLocation"};
	static final String[] PROMPTS = {"System Name:", "Contact:", "Location:"};

	SnmpDevice device;
	TextField fields[] = new TextField[NAMES.length];
	Checkbox ports[] = new Checkbox[SnmpDevice.PORTS];
	Button applyBTN;
	Label statusLB;
	volatile boolean stopped;
	
	public ConfigPanel(String ip, String productName, Vector communities) {
		device = new SnmpDevice(ip, communities);
		device.initSnmp(6000, 2);
		
		setLayout(new BorderLayout());
		add("North", new Label("Settings of the "+productName+" at "+ip));
		Panel center = new Panel(new GridLayout(0, 2, 10, 3));
		for (int i = 0; i<NAMES.length; i++) {
			center.add(new Label(PROMPTS[i]));
			fields[i] = new TextField(30);
			center.add(fields[i]);
		}
		for (int p = 0; p<SnmpDevice.PORTS; p++) {
			ports[p] = new Checkbox("Port "+(p+1)+" enabled");
			center.add(ports[p]);
		}
		add("Center", center);
		Panel south = new Panel(new BorderLayout(10, 0));
		applyBTN = new Button("Apply");
		// enabled once the settings are read
		applyBTN.setEnabled(false);
		applyBTN.addActionListener(this);
		south.add("West", applyBTN);
		statusLB = new Label("Reading the settings...");
		south.add("Center", statusLB);
		add("South", south);
		
		new Thread(this, "LSW configuration").start();
	}
	
	// Reads the settings from the switch, then shows them on the event thread
	public void run() {
		SnmpResponse resp = device.get("ifAdminStatus");
		String[] values = new String[NAMES.length];
		for (int i = 0; resp.status && !stopped && i<NAMES.length; i++) {
			SnmpResponse r = device.get(NAMES[i]);
			values[i] = r.msg;
			if (!r.status)
				resp = r;
		}
		SnmpResponse admin = resp;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				show(admin, values);
			}
		});
	}
	
	void show(SnmpResponse admin, String[] values) {
		if (stopped)
			return;
		if (!admin.status) {
			statusLB.setText("The settings could not be read: "+admin.msg);
			return;
		}
		for (int i = 0; i<NAMES.length; i++)
			fields[i].setText(values[i]);
		StringTokenizer stk = new StringTokenizer(admin.msg, "|");
		for (int p = 0; p<SnmpDevice.PORTS; p++)
			ports[p].setState(stk.nextToken().equals("1"));
		statusLB.setText("");
		applyBTN.setEnabled(true);
	}
	
	// Apply: the ports' states (1 up, 2 down), then name, contact and location
	public void actionPerformed(ActionEvent evt) {
		String admin = "";
		for (int p = 0; p<SnmpDevice.PORTS; p++)
			admin = admin+(p==0 ? "" : "|")+(ports[p].getState() ? "1" : "2");
		SnmpResponse resp = device.set("ifAdminStatus", admin);
		for (int i = 0; resp.status && i<NAMES.length; i++)
			resp = device.set(NAMES[i], fields[i].getText());
		if (resp.status) {
			statusLB.setText("The settings are applied.");
		} else {
			statusLB.setText("");
			ButtonDialog.Report(null, "Apply Failed", "The switch did not take the settings: "+resp.msg);
		}
	}
	
	/** Stops reading the settings and closes the connection. */
	public void stopAll() {
		stopped = true;
		device.closeSnmp();
	}
	
	// The window closed while the panel was up: stop too
	public void removeNotify() {
		stopAll();
		super.removeNotify();
	}
}
