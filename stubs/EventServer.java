// Stand-in for the event server that ClotaClient uploads to: it listens on this machine, reads
// each event and its log file's bytes from the client library's object stream, checks them and
// answers a CtResult.

import com.intel.crashtool.crashtoolDb.bean.CtResult;
import com.intel.crashtool.crashtoolDb.bean.CtResult.Status;
import com.intel.crashtoolserver.bean.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Event server: EventServer [port], port 4002 by default, 0 for a free one
 */
public class EventServer {

    private final static String Module = "EventServer: ";

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 4002;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println(Module + "listening on port " + server.getLocalPort());
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    System.out.println(Module + "connection lost : " + e);
                }
            }
        }
    }

    /**
     * Reads one event and its log file's bytes, and answers what was done with them
     */
    private static void serve(Socket socket) throws IOException {
        final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        CtResult result;
        try {
            final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            final Event event = (Event) in.readObject();
            final byte[] log = (byte[]) in.readObject();
            result = new CtResult(checkEvent(event), checkLog(event, log));
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            System.out.println(Module + "unreadable request : " + e);
            result = new CtResult(Status.FAILED, Status.FAILED);
        }
        System.out.println(Module + "answered " + result);
        out.writeObject(result);
        out.flush();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Status checkEvent(Event event) {
        if (isEmpty(event.getEventId()) || event.getBuild() == null
                || isEmpty(event.getBuild().getBuildId()) || event.getDevice() == null
                || isEmpty(event.getDevice().getDeviceId())) {
            return Status.INVALID;
        }
        System.out.println(Module + "received " + event);
        return Status.RECEIVED;
    }

    private static Status checkLog(Event event, byte[] log) {
        if (log == null) {
            return Status.FAILED;
        }
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(log))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                long size = 0;
                final byte[] buffer = new byte[1024];
                for (int count; (count = zip.read(buffer)) != -1;) {
                    size += count;
                }
                entries++;
                System.out.println(Module + "log of event " + event.getEventId() + " : "
                        + entry.getName() + " (" + size + " bytes)");
            }
        } catch (IOException e) {
            System.out.println(Module + "log of event " + event.getEventId() + " : " + e);
            return Status.INVALID;
        }
        return entries > 0 ? Status.RECEIVED : Status.INVALID;
    }
}
