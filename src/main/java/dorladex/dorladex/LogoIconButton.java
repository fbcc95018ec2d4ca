package dorladex.dorladex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The company logo. A click shows the About window (OEMInfo.doAbout) with the about image given
 * (null: the default one).
 */
public class LogoIconButton extends IconButton implements ActionListener {

    private String aboutImage;

    /**
     * script, app and owner (the class name of the window it sits in) tell where it is; About
     * needs none of them.
     */
    public LogoIconButton(Script script, LauncherInterface app, String owner, String aboutImage)
        throws NoSuchImageException {
        super(0L, Script.getCompanyName(), "About " + Script.getApplicationName());
        this.aboutImage = aboutImage;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt) {
        OEMInfo.doAbout(aboutImage);
    }
}
