package dorladex.dorladex.reload;

import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Debug;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;
import dorladex.dorladex.tftp.Tftp;
import dorladex.dorladex.tftp.TftpIface;

public class EZReloadThread
extends Thread
implements TftpIface, WaitForBootThreadClient {

	private Page page;
	private Script script;
	private Page nextp;
	private String srcURL;
	private URL firmwareURL;
	private String dest;
	private StatusDialog statusDlog;
	private int lastProgress;
	private int errCode;
	private boolean needCopy;
	private boolean delWhenDone;

	public EZReloadThread(Page page, Script script, String src,
						String dest, boolean needCopy, Page nextp,
						boolean delWhenDone) {
		super();

		this.page = page;
		this.script = script;
		this.srcURL = src;
		this.dest = dest;
		this.needCopy = needCopy;
		this.nextp = nextp;
		this.delWhenDone = delWhenDone;

		disableWindow();

		try {
			firmwareURL = new URL(src);
		} catch(MalformedURLException e) {
			Debug.printStackTrace(e);
		}
	}


	/***************************************************************************
	* Callback from Wait for Boot Thread that the server is up
	**************************************************************************/
	public synchronized void serverIsUp() {

		notify();
	}


	/***************************************************************************
	* Run me!
	**************************************************************************/
	public synchronized void run() {

		if(needCopy) {
			boolean success = false;

			// Set the mouse cursor
			page.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			File file = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;

			// Create and show the status dialog
			statusDlog = new StatusDialog(StatusDialog.THERMOMETER |
						StatusDialog.CANCEL | StatusDialog.STEPS |
						StatusDialog.STEP_COUNT, "Downloading firmware " +
						"file", "Verifying chosen firmware file for " +
						script.getServerName(Script.DEFAULT_CID) + "..." + '\n' +
						' ');

			statusDlog.setTherm(0);
			statusDlog.setVisible(true);
			statusDlog.toFront();
			try {
				try {
					file = new File(dest);
					fos = new FileOutputStream(file);

					bis = new BufferedInputStream(firmwareURL.openStream());

					// Check to see if file is actually a firmware file for
					// the product we are talking to
					boolean okFile =
						script.isValidFirmwareFile(Script.DEFAULT_CID, bis);

					if(okFile) {
						statusDlog.setText("Saving firmware file to local " +
							"file.\nPlease Wait...");

						// Write the bytes already read during validation
						byte []buff = script.getFirmwareFilesBytes();
						int totalBytesRead = buff.length;

						fos.write(buff, 0, buff.length);

						int bufLen = 4096;
						buff = new byte[bufLen];
						int read = 0;
						boolean cancelled = false;

						// Once cancelled, the rest of the stream is drained
						// without being written
						while((read = bis.read(buff)) >= 0) {
							if(!cancelled) {
								totalBytesRead += read;

								fos.write(buff, 0, read);

								cancelled = statusDlog.cancelled();

								if(cancelled) {
									statusDlog.setText("Cancelling firmware " +
											"download...");

									statusDlog.setButtonEnabled(false);
								} else
									statusDlog.progress();
							}
						}

						if(cancelled) {
							// Remove the downloaded file
							if(fos != null) {
								try {
									fos.close();
								} catch(IOException e) {}

								fos = null;
							}
							if(file != null)
								file.delete();
						} else {
							// Set status dialog to 100%
							statusDlog.setTherm(100);
							statusDlog.repaint();
							success = true;
						}
					} else {
						// Remove the file made for the download
						try {
							fos.close();
						} catch(IOException e) {}
						fos = null;
						file.delete();

						ButtonDialog.Report(script.getScriptWindow(),
							"Bad Firmware File", "The specified URL " +
							"represents a file which is not a\nfirmware " +
							"file for an " +
							script.getProductName(Script.DEFAULT_CID) + ".");
					}
				} catch(IOException e) {
					if(fos != null) {

						try {
							fos.close();
						} catch(IOException e1) {}

						fos = null;
					}
					if(file != null)
						file.delete();

					ButtonDialog.Report(script.getScriptWindow(),
							"Error Opening URL", "An error occured while " +
							"trying to connect to the\nspecified URL.");
				}
			} finally {

				if(bis != null) {
					try {
						bis.close();
					} catch(IOException e) {}
				}
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException e) {}
				}

				if(success) {
					// Initiate the reload
					initReload(true);
				} else {
					statusDlog.done(false);
					statusDlog = null;			
					enableWindow();

					// Set the mouse cursor back to default
					page.setCursor(Cursor.getPredefinedCursor(
											Cursor.DEFAULT_CURSOR));
				}
			}
		} else {
			int i = srcURL.indexOf(":") + 1;

			while(i < srcURL.length() - 1 && srcURL.charAt(i + 1) == '/')
				i++;

			dest = srcURL.substring(i);

			// Initiate the reload
			initReload(false);
		}
	}


	/***************************************************************************
	* Initiate a reload
	**************************************************************************/
	private synchronized void initReload(boolean existingStatusDlog) {

		boolean success = false;
		File file = null;
		BufferedInputStream bis = null;

		// Create and show the status dialog
		if(!existingStatusDlog) {
			// Set the mouse cursor
			page.setCursor(Cursor.getPredefinedCursor(
					Cursor.WAIT_CURSOR));

			// Create a status dialog box
			statusDlog =
				new StatusDialog(StatusDialog.THERMOMETER,
					"Sending firmware file to " +
					script.getServerName(Script.DEFAULT_CID),
					"Verifying chosen firmware file for " +
					script.getServerName(Script.DEFAULT_CID) +
					"...\nPlease Wait...");
			statusDlog.setTherm(0);
			statusDlog.setVisible(true);
			statusDlog.toFront();

			try {
				file = new File(dest);
				bis = new BufferedInputStream(new FileInputStream(file));

				// Make sure this is a valid firmware file for the product
				boolean okFile =
					script.isValidFirmwareFile(Script.DEFAULT_CID, bis);

				if(!okFile) {
					ButtonDialog.Report(script.getScriptWindow(),
						"Bad Firmware File", "The specified file is " +
						"not a firmware file\nfor an " +
						script.getProductName(Script.DEFAULT_CID) +
						".");
				} else
					success = true;

			} catch(IOException ioe) {
				ButtonDialog.Report(script.getScriptWindow(),
						"Error Verifying Firmware File",
						"An error occured while trying to verify the" +
						"\nspecified firmware file.");

				Debug.printStackTrace(ioe);
			} finally {

				if(bis != null) {
					try {
						bis.close();
					} catch(IOException e) {}
				}
			}
		} else {
			file = new File(dest);

			statusDlog.clearFlags(StatusDialog.STEPS | StatusDialog.STEP_COUNT);

			statusDlog.setTherm(0);
		}

		if(!existingStatusDlog && !success) {
			statusDlog.done(false);
			statusDlog = null;
		} else {
			success = false;

			// Get the old value of loadhost
			String loadhost = script.getCurrentLoadHost(Script.DEFAULT_CID);

			try {
				bis = new BufferedInputStream(new FileInputStream(file));
			} catch(FileNotFoundException e) {
				statusDlog.done(false);
				statusDlog = null;
				file = null;

				enableWindow();

				// Set the mouse cursor back to default
				page.setCursor(Cursor.getPredefinedCursor(
										Cursor.DEFAULT_CURSOR));

				return;
			}

			// Register the file with the TFTP source address
			lastProgress = -1;
			errCode = 0;
			String serverIPAddr =
				Tftp.registerFile(script.getServerIPAddress(Script.DEFAULT_CID),
					bis, this);

			boolean hadPub = true;

			statusDlog.setText("Initiating reload for " +
				script.getServerName(Script.DEFAULT_CID) +
				"...\nPlease Wait...");

			try {
				// Register the ftp host with the script and reboot
				script.setLoadHost(Script.DEFAULT_CID, serverIPAddr, false);
				hadPub = WaitForBootThread.setupForWaitForBoot(script);
				script.rebootReload(Script.DEFAULT_CID);

				// Wait for script to authenticate
				script.authenticate(Script.DEFAULT_CID, Script.AUTH_NONE);

				statusDlog.setText("Waiting for " +
					script.getServerName(Script.DEFAULT_CID) +
					" to request new firmware...\nPlease Wait...");

				statusDlog.setButtonEnabled(false);

				// Wait for this thread to wake up
				wait();
			} catch(InDemoModeException e) {
				Tftp.unRegisterFile(
					script.getServerIPAddress(Script.DEFAULT_CID));
			} catch(InterruptedException e) {
				Debug.printStackTrace(e);
			}

			if(errCode != 0 && errCode != Tftp.CANCELLED) {
				// Display an error
				ButtonDialog.Report(script.getScriptWindow(),
					"TFTP Server Error", "The TFTP server " +
					"reported error " + errCode + ".\n" +
					"Firmware download had to be aborted.");

				// Close stream
				try {bis.close();} catch(IOException ioe) {}

				// Note failure in status dialog
				statusDlog.done(false);
				statusDlog = null;

				// Remove the downloaded file
				if(delWhenDone)
					file.delete();

				file = null;

				// Enable the window
				enableWindow();

				// Set the mouse cursor back to default
				page.setCursor(Cursor.getPredefinedCursor(
						Cursor.DEFAULT_CURSOR));

				return;
			}

			if(errCode != Tftp.CANCELLED)
				statusDlog.setTherm(100);

			// Close stream
			try {bis.close();} catch(IOException ioe) {}

			// Reconnect to the server and authenticate
			statusDlog.setButtonEnabled(false);
			statusDlog.setText("Reconnecting to server " +
				script.getServerName(Script.DEFAULT_CID) + "...");

			try {
				WaitForBootThread wfbth =
					new WaitForBootThread(this, script);
				wfbth.start();
				success = true;
				wait();
			} catch(InterruptedException e) {
				Debug.printStackTrace(e);
			}

			if(success) {
				success = false;

				statusDlog.setText("Reconnecting to server " +
					script.getServerName(Script.DEFAULT_CID) + "...");

				// Sleep for .5 seconds
				try {Thread.sleep(500);} catch (InterruptedException e) {
					Debug.printStackTrace(e);
				}

				// Reconnect
				script.reconnect(Script.DEFAULT_CID);
				script.authenticate(Script.DEFAULT_CID,
					Script.AUTH_PRIV);

				// Restore the old loadhost
				if(loadhost != null) {
					try {
						script.setLoadHost(Script.DEFAULT_CID, loadhost,
											true);
					} catch(InDemoModeException e) {}
				}

				try {
					WaitForBootThread.cleanupAfterWaitForBoot(script,
							hadPub);
				} catch(InDemoModeException e) {}

				// Note success in status dialog
				statusDlog.setText("Server " +
					script.getServerName(Script.DEFAULT_CID) +
					" is now running firmware\nversion " + script.
					getServerSoftwareVersion(Script.DEFAULT_CID) + ".");

				statusDlog.setButtonEnabled(true);

				statusDlog.done(true);
				statusDlog.repaint();

				success = true;
			}
		}

		// Remove the downloaded file
		if(delWhenDone)
			file.delete();

		file = null;

		// Enable the window
		enableWindow();

		// Simulate an OK button press to kick us to the next page
		if(success)
			page.finishRightButtonCallback(nextp);

		// Set the mouse cursor back to default
		page.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/***************************************************************************
	* Checks if user has cancelled the status dialog
	**************************************************************************/
	public boolean cancel() {
		if(statusDlog != null)
			return statusDlog.cancelled();

		return false;
	}


	/***************************************************************************
	* Update the progress being displayed in the status dialog
	**************************************************************************/
	public synchronized void updateStatus(int progress) {

		if(statusDlog != null) {
			if(lastProgress != progress) {

				if(lastProgress == -1 && script.okToAbortInitReloads())
					statusDlog.setButtonEnabled(true);

				lastProgress = progress;

				if(progress == 0) {
					statusDlog.setText("Downloading firmware to " +
						script.getServerName(Script.DEFAULT_CID) +
						"...\nPlease Wait...");
				} else {
					statusDlog.setTherm(progress);

					if(progress == 100)
						notify();
				}
			}
		}
	}


	/***************************************************************************
	* Record a TFTP error and wake the waiting thread
	**************************************************************************/
	public synchronized void errorMessage(int code) {

		errCode = code;

		notify();
	}


	/***************************************************************************
	* Disable the window's buttons
	**************************************************************************/
	private void disableWindow() {

		script.getScriptWindow().leftButton.setEnabled(false);
		script.getScriptWindow().rightButton.setEnabled(false);
		script.getScriptWindow().exitButton.setEnabled(false);
	}


	/***************************************************************************
	* Enable the window's buttons
	**************************************************************************/
	private void enableWindow() {

		script.getScriptWindow().leftButton.setEnabled(true);
		script.getScriptWindow().rightButton.setEnabled(true);
		script.getScriptWindow().exitButton.setEnabled(true);
	}
}
