package dorladex.lsw;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

import dorladex.lsw.lsw.SnmpDevice;
import dorladex.lsw.snmpwrapper.SnmpResponse;

/**
	The switch's ports: link state and traffic counters, read again every
	few seconds on a thread of its own until stopAll.
	*/
public class StatPanel extends Panel implements Runnable {
	static final String[] NAMES = {"ifOperStatus", "ifInOctets", "ifInUcastPkts", "ifOutOctets", "ifOutUcastPkts"};
	static final String[] TITLES = {"Port", "Link", "In Octets", "In Packets", "Out Octets", "Out Packets"};
	static final int REFRESH_MS = 2000;

	SnmpDevice device;
	Label cells[][] = new Label[SnmpDevice.PORTS][NAMES.length];
	Label statusLB;
	Thread refresher;
	volatile boolean stopped;
	
	public StatPanel(String ip, String productName, Vector communities) {
		device = new SnmpDevice(ip, communities);
		device.initSnmp(6000, 2);
		
		setLayout(new BorderLayout());
		add("North", new Label("Ports of the "+productName+" at "+ip));
		Panel center = new Panel(new GridLayout(0, TITLES.length, 10, 3));
		for (int i = 0; i<TITLES.length; i++)
			center.add(new Label(TITLES[i]));
		for (int p = 0; p<SnmpDevice.PORTS; p++) {
			center.add(new Label(""+(p+1)));
			for (int i = 0; i<NAMES.length; i++) {
				cells[p][i] = new Label("", Label.RIGHT);
				center.add(cells[p][i]);
			}
		}
		add("Center", center);
		statusLB = new Label("Reading the counters...");
		add("South", statusLB);
		
		refresher = new Thread(this, "LSW statistics");
		refresher.start();
	}
	
	// Reads the ports' values until stopped, and shows them on the event thread
	public void run() {
		while (!stopped) {
			SnmpResponse[] resps = new SnmpResponse[NAMES.length];
			for (int i = 0; i<NAMES.length && !stopped; i++)
				resps[i] = device.get(NAMES[i]);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					show(resps);
				}
			});
			try {
				Thread.sleep(REFRESH_MS);
			} catch (InterruptedException e) {
			}
		}
	}
	
	// One value a port in each column; the link as up or down
	void show(SnmpResponse[] resps) {
		String msg = "";
		for (int i = 0; i<NAMES.length && !stopped; i++) {
			if (!resps[i].status) {
				msg = "The counters could not be read: "+resps[i].msg;
				break;
			}
			StringTokenizer stk = new StringTokenizer(resps[i].msg, "|");
			for (int p = 0; p<SnmpDevice.PORTS; p++) {
				String v = stk.nextToken();
				if (i==0)
					v = v.equals("1") ? "up" : "down";
				cells[p][i].setText(v);
			}
		}
		if (!stopped)
			statusLB.setText(msg);
	}
	
	/** Stops the refreshing and closes the connection. */
	public void stopAll() {
		stopped = true;
		refresher.interrupt();
		device.closeSnmp();
	}
	
	// The window closed while the panel was up: stop too
	public void removeNotify() {
		stopAll();
		super.removeNotify();
	}
}
