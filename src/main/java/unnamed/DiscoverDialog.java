/*
 * Lets the user look for servers on the network and copy one's address into the main window's
 * server field. Search ends any running request, empties the list and registers a new request with
 * IPDiscoveryThread for the address typed. Each answer arrives in reportServer as a list line, and
 * searchComplete sets the status. Use, or a double click, takes the address part of the chosen
 * line, and every way of closing goes through close, which stops the request first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dorladex.dorladex.ButtonPanel;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.ipdiscovery.DiscoveryInterface;
import dorladex.dorladex.ipdiscovery.IPDiscoveryThread;

/**
 * Finds servers: asks the address given (a server's, or a broadcast address for a whole
 * network) through IPDiscoveryThread and lists the servers that answer as they come. Use puts
 * the one chosen into the main window's server field.
 */
class DiscoverDialog extends Dialog implements DiscoveryInterface, ActionListener {

    private TextField serverField;
    /**
     * The all-ones broadcast address is the default, so a first Search needs no typing.
     */
    private TextField addressField = new TextField("255.255.255.255", 20);
    private List servers = new List(6, false);
    private Label statusLabel = new Label("");
    private Button searchButton = new Button("Search");
    private Button useButton = new Button("Use");
    private Button closeButton = new Button("Close");
    /**
     * The running request, or null when none; stopSearch clears it.
     */
    private IPDiscoveryThread search;

    DiscoverDialog(Frame parent, TextField serverField) {
        super(parent, "Discover Servers", false);
        this.serverField = serverField;
        setLayout(new BorderLayout());
        Panel north = new Panel(new BorderLayout());
        north.add("North", new LinkLabel("Enter the address of a server, or a broadcast address " +
                                         "to search a whole\nnetwork, and click Search. Choose " +
                                         "a server found and click Use.", 10, 10, 5));
        Panel addressPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        addressPanel.add(new Label("Address:"));
        addressPanel.add(addressField);
        north.add("South", addressPanel);
        add("North", north);
        add("Center", servers);
        Panel south = new Panel(new BorderLayout());
        south.add("North", statusLabel);
        Component left[] = { searchButton };
        Component right[] = { useButton, closeButton };
        south.add("South", new ButtonPanel(false, left, right));
        add("South", south);
        addressField.addActionListener(this);
        servers.addActionListener(this);
        searchButton.addActionListener(this);
        useButton.addActionListener(this);
        closeButton.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        pack();
        setLocationRelativeTo(parent);
        // The dialog is not modal and shows itself here, so a caller only creates it, and the main
        // window stays usable meanwhile.
        setVisible(true);
    }

    // Return in the address field searches; a double click in the list is Use
    public void actionPerformed(ActionEvent evt) {
        Object target = evt.getSource();
        if(target == searchButton || target == addressField) {
            search();
        } else if(target == useButton || target == servers) {
            String item = servers.getSelectedItem();
            if(item != null) {
                serverField.setText(item.substring(0, item.indexOf(' ')));
                close();
            }
        } else if(target == closeButton) {
            close();
        }
    }

    // a new search: the servers found before are forgotten
    private void search() {
        // The earlier request is ended before the list is emptied, so search holds at most one
        // request at a time.
        stopSearch();
        servers.removeAll();
        statusLabel.setText("Searching " + addressField.getText().trim() + "...");
        IPDiscoveryThread.initialize();
        search = IPDiscoveryThread.registerRequest(this, addressField.getText().trim());
    }

    private void stopSearch() {
        if(search != null) {
            // Clearing the field after terminate lets stopSearch be called again harmlessly, as
            // search and close both do.
            search.terminate();
            search = null;
        }
    }

    private void close() {
        stopSearch();
        setVisible(false);
        dispose();
    }

    // the address comes as InetAddress.toString() gives it, "host/a.b.c.d"
    public void reportServer(String addr, String value) {
        servers.add(addr.substring(addr.indexOf('/') + 1) + "  " + value);
    }

    public void searchComplete(int code, String msg) {
        // A nonzero code is a failure that msg explains; otherwise the count is the number of list
        // lines reported since the last Search.
        if(code != 0) {
            statusLabel.setText("Search failed: " + msg);
        } else if(servers.getItemCount() == 0) {
            statusLabel.setText("No servers found.");
        } else {
            statusLabel.setText("Search complete: " + servers.getItemCount() + " found.");
        }
    }
}
