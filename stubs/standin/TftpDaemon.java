package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;

import dorladex.dorladex.tftp.Tftp;
import dorladex.dorladex.tftp.TftpIface;

/**
 * Stands in for the TFTP daemon of a load host (not part of this program): on UDP port 69 of an
 * address it sends the files of one folder to whoever asks for them (read requests only). A
 * name is taken in the folder, or as a path when it is absolute. The sending is the program's own (dorladex.dorladex.tftp.Tftp.send).
 *
 * Start: java standin.TftpDaemon --address 127.0.0.1 --folder /srv/tftp
 * It prints each file it sends.
 */
public class TftpDaemon implements TftpIface {

    private String address = "127.0.0.1";
    private Path folder = Paths.get(".");
    private TFTP tftp;

    public static void main(String[] args) throws Exception {
        new TftpDaemon(args).start();
        Thread.currentThread().join();
    }

    public TftpDaemon(String[] args) {
        for(int i = 0; i + 1 < args.length; i += 2) {
            switch(args[i]) {
            case "--address": address = args[i + 1]; break;
            case "--folder": folder = Paths.get(args[i + 1]); break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    public void start() throws IOException {
        tftp = new TFTP();
        tftp.setDefaultTimeout(Duration.ZERO);
        tftp.open(TFTP.DEFAULT_PORT, InetAddress.getByName(address));
        TFTP t = tftp;
        Thread th = new Thread(() -> serve(t));
        th.setDaemon(true);
        th.start();
    }

    public void stop() {
        tftp.close();
    }

    private void serve(TFTP t) {
        while(true) {
            TFTPPacket p;
            try {
                p = t.receive();
            } catch(TFTPPacketException e) {
                continue;
            } catch(IOException e) {
                return;     // stopped
            }
            if(!(p instanceof TFTPReadRequestPacket)) {
                continue;
            }
            Path f = folder.resolve(((TFTPReadRequestPacket) p).getFilename());
            if(!Files.isReadable(f)) {
                try(TFTP e = new TFTP()) {
                    e.open();
                    e.send(new TFTPErrorPacket(p.getAddress(), p.getPort(),
                        TFTPErrorPacket.FILE_NOT_FOUND, "No file " + f));
                } catch(IOException e) {
                    e.printStackTrace();
                }
                continue;
            }
            System.out.println("sending " + f + " to " + p.getAddress().getHostAddress());
            Thread th = new Thread(() -> {
                try(InputStream in = Files.newInputStream(f)) {
                    Tftp.send(p.getAddress(), p.getPort(), in, this);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            });
            th.setDaemon(true);
            th.start();
        }
    }

    public boolean cancel() {
        return(false);
    }

    public void updateStatus(int percent) {
        if(percent == 100) {
            System.out.println("sent");
        }
    }

    public void errorMessage(int code) {
        System.out.println("sending failed: " + code);
    }
}
