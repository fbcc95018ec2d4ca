package dorladex.eps;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import dorladex.dorladex.ButtonPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.Script;

/**************************************************************
 * Asks the user to register the main server for the free
 * NetWare Directory Services (NDS) license. Register mails the
 * registration (product, server name and hardware address) to
 * the NDS register address; no license key is made here.
 **************************************************************/
public final class NDSRegisterDialog extends Dialog implements ActionListener {

    private Button registerBTN = new Button("Register");
    private Button cancelBTN = new Button("Cancel");
    private boolean registered = false;

    private NDSRegisterDialog(Script script) {
        super(script.getScriptWindow(), "Register NDS License", true);
        setLayout(new BorderLayout());
        add("Center", new LinkLabel(Script.wrapText("The NetWare Directory Services (NDS) " +
            "license for this " + script.getProductName(Script.DEFAULT_CID) + " is free of charge. " +
            Script.getCompanyName() + " grants it by the server's hardware address: click " +
            "Register to mail the registration to " + Script.getCompanyName() + ".", 60) +
            "\n\nHardware address: " + script.getHardwareAddress(Script.DEFAULT_CID) +
            "\nRegister address: " + OEMInfo.getNDSRegisterAddress(), 10, 10, 10));
        registerBTN.addActionListener(this);
        cancelBTN.addActionListener(this);
        Component right[] = { registerBTN, cancelBTN };
        add("South", new ButtonPanel(false, null, right));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(script.getScriptWindow());
    }

    public void actionPerformed(ActionEvent evt) {
        registered = (evt.getSource() == registerBTN);
        dispose();
    }

    /**************************************************************
     * Method register shows the dialog; on Register it opens the
     * registration mail through the script and returns true, on
     * Cancel it returns false.
     **************************************************************/
    public static boolean register(Script script) {
        NDSRegisterDialog dlg = new NDSRegisterDialog(script);
        dlg.setVisible(true);
        if(!dlg.registered) {
            return(false);
        }
        String body = "Product: " + script.getProductName(Script.DEFAULT_CID) + "\n" +
                      "Server name: " + script.getServerName(Script.DEFAULT_CID) + "\n" +
                      "Hardware address: " + script.getHardwareAddress(Script.DEFAULT_CID) + "\n";
        try {
            script.showDocument("mailto:" + OEMInfo.getNDSRegisterAddress() + "?subject=" +
                                encode("NDS License") + "&body=" + encode(body));
        } catch(MalformedURLException e) {
            Debug.printStackTrace(e);
        }
        return(true);
    }

    // for a mailto: URL: a space is %20 there, not '+'
    private static String encode(String s) {
        return(URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"));
    }
} //NDSRegisterDialog
