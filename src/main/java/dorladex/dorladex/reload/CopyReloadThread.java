/*
 * Background thread that reloads firmware on the server handled by the Script. With needCopy it
 * downloads srcURL, checks it, writes script.getFirmwareFilesBytes() followed by the downloaded
 * bytes to dest, and then calls initReload(true). Otherwise it takes srcURL's path as a local file
 * and calls initReload(false), which checks that file first. initReload points the server's load
 * host and software at this machine and dest, reboots the server, and waits on this object until
 * WaitForBootThread calls serverIsUp. It then reconnects, restores the old settings and advances
 * the page to nextp. The constructor disables the script window's buttons, and the normal end of
 * each path re-enables them.
 */
package dorladex.dorladex.reload;

import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Debug;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;

public class CopyReloadThread extends Thread
			      implements WaitForBootThreadClient {

	private Page 		p;
	private Script 		script;

	private String		srcURL;
	/**
	 * Stays null if srcURL is malformed, because that error is only logged.
	 */
	private URL		firmwareURL;
	private String		dest;
	/**
	 * When true, run downloads to dest first; when false, dest is taken from srcURL itself.
	 */
	private boolean 	needCopy;

	private StatusDialog	statusDlog;
	/**
	 * Set by serverIsUp from the WaitForBootThread and read by initReload, both under this
	 * object's monitor.
	 */
	private boolean		serverUp;

	public CopyReloadThread( Page p,
				 Script script,
			 	 String srcURL,
			 	 String dest,
				 boolean needCopy,
				 Page nextp)
	{
		this.p = p;
		this.script = script;
		this.srcURL = srcURL;
		this.dest = dest;
		this.needCopy = needCopy;
		this.nextp = nextp;

		// Buttons are disabled on construction, before the thread starts, so the user cannot leave
		// the page while a copy or reload is pending.
		disableWindow();

		try {
			firmwareURL = new URL(srcURL);
		} catch (MalformedURLException e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * The flag is set before notify, and the wait loop rechecks it, so a call that arrives before
	 * initReload starts waiting is not lost.
	 */
	public synchronized void serverIsUp()
	{
		serverUp = true;
		notify();
	}

	public void run()
	{
		int 			len;

		if ( needCopy )	{
			boolean			success = false;
			BufferedInputStream 	in = null;

			p.setCursor( Cursor.getPredefinedCursor(
						Cursor.WAIT_CURSOR) );

			File file = null;
			FileOutputStream fos = null;
			int total_len = 0;

			statusDlog = new StatusDialog( StatusDialog.THERMOMETER | StatusDialog.CANCEL |
				StatusDialog.STEPS | StatusDialog.STEP_COUNT,
				"Copying firmware file", "Verifying chosen " +
				"firmware file for " +
				script.getServerName(Script.DEFAULT_CID) + "...\n ");

			statusDlog.setTherm(0);
			statusDlog.setVisible(true);

			try {
				byte[]	buf;
				int 	bufsize = 4096;

				in = new BufferedInputStream(
						firmwareURL.openStream());
				if (!script.isValidFirmwareFile(Script.DEFAULT_CID, in)) {
					ButtonDialog.Report(
						script.getScriptWindow(),
						"Bad Firmware File",
						"The specified URL represents a " +
						"file which is not a\nfirmware file " +
						"for an " + script.getProductName(Script.DEFAULT_CID) +
						".");
					// Returning here still runs the finally block, which closes the dialog and
					// re-enables the window.
					return;
				}

				statusDlog.setText( "Saving firmware file to " +
						    "destination\nPlease Wait..." );

				file = new File(dest);
				// The written file starts with the bytes from getFirmwareFilesBytes, and the
				// stream's remaining bytes are appended after them; total_len counts both.
				buf = script.getFirmwareFilesBytes();
				fos = new FileOutputStream( file );

				total_len = buf.length;
				fos.write( buf, 0, buf.length );

				buf = new byte[bufsize];

				boolean cancelled = false;
				while ((len = in.read(buf))>=0) {
					// After a cancel, the loop keeps reading to the end of the stream without
					// writing anything more.
					if ( cancelled )
						continue;

					total_len += len;

					fos.write(buf, 0, len);

					cancelled = statusDlog.cancelled();
					if ( cancelled ) {
						statusDlog.setText(
						 "Cancelling firmware download...");
						statusDlog.setButtonEnabled(false);
					} else {
						statusDlog.progress();
					}
				}

				// A cancelled copy deletes the partial file and leaves success false.
				if ( cancelled ) {
					try {
						fos.close();
					} catch (IOException ignore) {}
					fos = null;
					if ( file != null )
						file.delete();
				} else {
					statusDlog.setTherm(100);
					statusDlog.repaint();
					success = true;
				}

			} catch (IOException e) {
				// On an I/O failure the partial file is closed and deleted before the error is
				// reported.
				if ( fos != null ) {
					try {
						fos.close();
					} catch (IOException ignore) {}
					fos = null;
				}

				if ( file != null )
					file.delete();

				ButtonDialog.Report(script.getScriptWindow(),
					 	    "Error Opening URL",
					  	    "An error occured while trying to connect to the\n" +
						    "specified URL.");
			} finally {
				if ( in != null ) {
					try {
						in.close();
					} catch (IOException ignore) {}
				}
				if ( fos != null ) {
					try {
						fos.close();
					} catch (IOException ignore) {}
				}

				Debug.report("status dialog done.");
				statusDlog.done(false);
				statusDlog = null;

				// A successful copy continues into initReload on this thread and skips the second
				// check, and the wait cursor stays set.
				if ( success ) {
					initReload( true );
				} else {
					enableWindow();
					p.setCursor( Cursor.getPredefinedCursor(
							Cursor.DEFAULT_CURSOR) );
				}
			}
		} else {
			int start = srcURL.indexOf(":")+1;
			int stop = srcURL.length()-1;

			// Skip the slashes after the scheme, keeping the last one
			for (int i=start; i<stop; i++) {
				if ( srcURL.charAt(i+1) != '/' ) {
					break;
				}
				start = i+1;
			}

			dest = srcURL.substring(start);

			initReload( false );
		}
	}

	private void initReload( boolean continuation )
	{
		boolean 	success = false;
		BufferedInputStream 	in;

		// On a continuation, run has already set the wait cursor.
		if ( !continuation ) {
			p.setCursor( Cursor.getPredefinedCursor(
					Cursor.WAIT_CURSOR) );
		}

		statusDlog = new StatusDialog( 0,
			"Reloading firmware file", "Verifying chosen " +
			"firmware file for " + script.getServerName(Script.DEFAULT_CID) +
			"...\nPlease Wait...");

		statusDlog.setTherm(0);
		statusDlog.setVisible(true);

		in = null;
		// Only the local-file path is checked here; a continuation was already checked during the
		// download.
		if ( !continuation ) {
			try {
				File file = new File(dest);
				in = new BufferedInputStream(
						new FileInputStream( file ));
				if (!script.isValidFirmwareFile(Script.DEFAULT_CID, in )) {
					ButtonDialog.Report(
						script.getScriptWindow(),
							 "Bad Firmware File",
						 "The specified file is not a firmware file\n"
						   + "for an " +
						   script.getProductName(Script.DEFAULT_CID) + ".");
				} else {
					success = true;
				}
			} catch (IOException e) {
				ButtonDialog.Report(script.getScriptWindow(),
					 	    "Error Verifying Firmware File",
					  	    "An error occured while trying to verify the\n" +
						    "specified firmware file.");
				Debug.printStackTrace(e);
			} finally {
				if ( in != null ) {
					try {
						in.close();
					} catch ( IOException ignore ) {}
				}
			}
		} else {
			success = true;
		}

		if ( success ) {
			statusDlog.setText("Initiating reload for " +
					   script.getServerName(Script.DEFAULT_CID) +
					   "...\nPlease Wait...");

			success = false;

			// The current load host and software are saved so they can be restored once the server
			// is back.
			String oldLoadHost = script.getCurrentLoadHost(Script.DEFAULT_CID);
			String oldSoftware = script.getCurrentSoftware(Script.DEFAULT_CID);
			boolean hadPub = true;

			try {
				// Get local address before changing anything.
				String ipAddr = InetAddress.getLocalHost().getHostAddress();

				script.setLoadHost(Script.DEFAULT_CID, ipAddr, false);
				script.setSoftware(Script.DEFAULT_CID, dest, false);
				// The returned flag is passed to cleanupAfterWaitForBoot after the reconnect.
				hadPub = WaitForBootThread.setupForWaitForBoot( script );
				script.rebootReload(Script.DEFAULT_CID);
				script.authenticate(Script.DEFAULT_CID, Script.AUTH_NONE);

				statusDlog.setText("Reloading firmware for " +
						   script.getServerName(Script.DEFAULT_CID) +
						   "...\nPlease Wait...");
				try {
					// A fixed 20-second pause before the boot-polling thread starts.
					Thread.sleep(20000);
				} catch (InterruptedException ignore){
				}

				WaitForBootThread wfbth;
				wfbth = new WaitForBootThread( this, script );
				wfbth.start();

				// success is set before the wait, so an interrupted wait is only logged and the
				// reconnect steps still run.
				success = true;

				synchronized( this ) {
					// The loop guards against spurious wakeups and handles a serverIsUp call made
					// before the wait.
					while ( !serverUp )
						wait();
				}

			} catch ( UnknownHostException e) {
				Debug.printStackTrace(e);
				ButtonDialog.Report(script.getScriptWindow(),
					 	    "Bad Host Address",
					  	    "Unable to get the local host's IP address. Reload\n" +
						    "aborted.");
				statusDlog.done(false);
				statusDlog = null;
			} catch (InDemoModeException e ) {
				// Demo mode counts as success, which skips the wait but still runs the reconnect
				// steps.
				success = true;
			} catch (InterruptedException e) {
				Debug.printStackTrace( e );
			}

			if ( success ) {
				success = false;

				statusDlog.setText("Reconnecting to server " +
						   script.getServerName(Script.DEFAULT_CID) +
						   "...");

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Debug.printStackTrace( e );
				}

				script.reconnect(Script.DEFAULT_CID);
				script.authenticate( Script.DEFAULT_CID, Script.AUTH_PRIV );

				// The old settings are restored only if a load host was configured before the
				// reload.
				if ( oldLoadHost != null ) {
					try {
						script.setLoadHost( Script.DEFAULT_CID,
						    oldLoadHost, true );

						script.setSoftware( Script.DEFAULT_CID,
						    oldSoftware, true );

					} catch ( InDemoModeException e ) {}

				}

				try {
					WaitForBootThread.cleanupAfterWaitForBoot( script, hadPub );
				} catch ( InDemoModeException e) {}

				statusDlog.setText("Server " +
					   	   script.getServerName(Script.DEFAULT_CID) +
					   	   " is now running firmware\n" +
					   	   "version " +
					   	   script.getServerSoftwareVersion(Script.DEFAULT_CID) + ".");
				statusDlog.done(true);
				statusDlog.repaint();

				success = true;
			}
		} else {
			statusDlog.done(false);
			statusDlog = null;
		}

		// The window is re-enabled whether or not the reload succeeded.
		enableWindow();

		if ( success ) {
			// Only a completed reload advances to nextp; otherwise the user stays on page p.
			p.finishRightButtonCallback( nextp );
		}

		p.setCursor( Cursor.getPredefinedCursor(
					Cursor.DEFAULT_CURSOR) );
	}

	private void disableWindow()
	{
		script.getScriptWindow().leftButton.setEnabled ( false );
		script.getScriptWindow().rightButton.setEnabled ( false );
		script.getScriptWindow().exitButton.setEnabled( false );
	}

	private void enableWindow()
	{
		script.getScriptWindow().leftButton.setEnabled ( true );
		script.getScriptWindow().rightButton.setEnabled ( true );
		script.getScriptWindow().exitButton.setEnabled( true );
	}

	/**
	 * The page handed to finishRightButtonCallback after a successful reload; it is set in the
	 * constructor.
	 */
	private Page nextp;
}
