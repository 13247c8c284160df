/*
 * Starts EventServer once for all tests on a free port. Each call of run then launches ClotaClient
 * in a fresh process with the options a test builds. The tests check the client's exit code, its
 * printed text and the lines the server printed. A daemon thread copies every server line after
 * the first into SERVER_LINES, and serverLines polls that list under the same lock, so server-side
 * checks wait until the upload shows up. The last two tests call ClotaClient's static parsers
 * directly, without any process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ClotaClient in a JVM of its own (it ends in System.exit and keeps static state) against
 * the stand-in EventServer, started on a free port.
 */
public class ClotaClientTest {

    /**
     * Uses the same JVM that runs the tests, so the client and the server run on that Java as
     * well.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * Passing the test's own class path lets the child processes find ClotaClient, EventServer and
     * the library classes.
     */
    private static final String CLASSPATH = System.getProperty("java.class.path");
    /**
     * Holds every line the server printed after the port line, in order, for the life of the
     * class. It is guarded by its own monitor because the reader thread appends while test threads
     * read.
     */
    private static final List<String> SERVER_LINES = new ArrayList<String>();
    private static Process server;
    private static String port;

    /**
     * Each test gets a fresh folder that is deleted afterwards, so several tests can each create a
     * folder named logs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port argument 0 makes the server bind any free port. Merging stderr puts server
        // exceptions into the same captured lines.
        server = new ProcessBuilder(JAVA, "-cp", CLASSPATH, "EventServer", "0")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first line the server prints is its "listening on port N" line. Stripping every
        // non-digit leaves just N, which upload and the other calls pass as --port.
        port = out.readLine().replaceAll("\\D", "");
        // Draining the rest of the server's output keeps its pipe from filling up and blocking it.
        // The drained lines are also what serverLines searches.
        final Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    // The lock pairs with the one in serverLines, because ArrayList is not safe
                    // for a concurrent add and iteration.
                    synchronized (SERVER_LINES) {
                        SERVER_LINES.add(line);
                    }
                }
            } catch (Exception e) {
                // server stopped
            }
        });
        // As a daemon, the reader cannot keep the test JVM alive once the tests finish.
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        // Killing the server closes its output, so the reader's readLine ends and the thread
        // stops.
        server.destroy();
    }

    /** The exit code (as a shell shows it) followed by all that ClotaClient printed */
    private static String run(String... args) throws Exception {
        final List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "-cp", CLASSPATH, "ClotaClient"));
        command.addAll(Arrays.asList(args));
        final Process client = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output one token. Reading all of it before waitFor
        // keeps the client from blocking on a full pipe.
        final String output = new Scanner(client.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Masking with 0xff gives the code as a shell shows it: an exit of -1 reads 255, and -2
        // reads 254.
        return (client.waitFor() & 0xff) + "\n" + output;
    }

    /** Uploads an event with a BuildId, to this test's server, with the extra options given */
    private static String upload(String eventId, String... options) throws Exception {
        // These are the smallest options the tests treat as a valid upload: an event id, a device
        // id, an uptime, a BuildId, the host and this class's port.
        final List<String> args = new ArrayList<String>(Arrays.asList(
                "--event={'eventId': '" + eventId + "', 'deviceId': 'D1', 'uptime': '00:00:01'}",
                "--build={'BuildId': 'B1'}", "--host=localhost", "--ingredients=none", "--port=" + port));
        args.addAll(Arrays.asList(options));
        return run(args.toArray(new String[0]));
    }

    /** The server's lines that hold the text, waiting a while for the first one */
    private static List<String> serverLines(String text) throws Exception {
        final List<String> found = new ArrayList<String>();
        // Polls at most 100 times and stops at the first pass that finds a match. The first pass
        // has no sleep, so the longest wait is 99 × 100 ms = 9.9 s. If nothing matches, the list
        // comes back empty and a caller's get(0) throws.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            synchronized (SERVER_LINES) {
                for (String line : SERVER_LINES) {
                    if (line.contains(text)) {
                        found.add(line);
                    }
                }
            }
        }
        return found;
    }

    @Test
    public void uploadsEventWithoutLogs() throws Exception {
        final String result = run("--event={'eventId': 'NOLOG1', 'eventName': 'CRASH', 'type': 'TOMBSTONE', "
                + "'data0': 'd0', 'data5': 'd=5', 'date': '2026-12-01/10:20:30', 'uptime': '01:02:03', "
                + "'_id': '42', 'deviceId': 'DEV1', 'imei': '123', 'bootMode': 'main', 'variant': 'eng'}",
                "--build={'BuildId': 'B1', 'Fingerprint': 'fp'}", "--host=localhost",
                "--ingredients={\"kernel\":1}", "--port=" + port);
        assertTrue(result, result.startsWith("0\n"));
        // The trailing comma after the id stops NOLOG1 from also matching a longer id that starts
        // with it.
        final String received = serverLines("received Event [eventId=NOLOG1,").get(0);
        // The expected text assumes the client parses the date with this same pattern.
        // Date.toString uses each JVM's default time zone, which both processes take from the same
        // environment.
        final String date = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss").parse("2026-12-01/10:20:30").toString();
        // uptime=3723 is "01:02:03" in seconds: 1×3600 + 2×60 + 3. data5=d=5 shows that a value
        // containing '=' is kept whole, and id=42 comes from the '_id' key. Fingerprint, variant
        // and ingredients appear through Build.toString, while DeviceId and imei appear through
        // Device.toString.
        for (String field : new String[] { "type=TOMBSTONE", "data5=d=5", "date=" + date, "uptime=3723",
                "id=42", "bootMode=main", "Fingerprint=fp", "variant=eng", "ingredients={\"kernel\":1}",
                "DeviceId=DEV1", "imei=123" }) {
            assertTrue(received, received.contains(field));
        }
    }

    @Test
    public void eventWithoutBuildIdIsInvalid() throws Exception {
        final String result = run("--event={'eventId': 'NOBUILD', 'deviceId': 'D1', 'uptime': '1:2:3'}",
                "--build={'Fingerprint': 'fp'}", "--host=localhost", "--ingredients=none", "--port=" + port);
        // Exit code 2 goes with the server answering INVALID for the event, since EventServer
        // rejects an empty BuildId.
        assertTrue(result, result.startsWith("2\n") && result.contains("uploaded event is invalid"));
    }

    @Test
    public void uploadsLogFolder() throws Exception {
        final File logs = tmp.newFolder("logs");
        Files.write(new File(logs, "a.log").toPath(), "first".getBytes());
        Files.write(new File(logs, "b.log").toPath(), "second".getBytes());
        final String result = upload("LOGS1", "--log_path=" + logs);
        assertTrue(result, result.startsWith("0\n") && result.contains("successfully created")
                && result.contains(" seconds"));
        // The sizes are the byte counts of "first" (5) and "second" (6), so each file arrives as
        // its own zip entry with its full contents.
        assertEquals(1, serverLines("log of event LOGS1 : a.log (5 bytes)").size());
        assertEquals(1, serverLines("log of event LOGS1 : b.log (6 bytes)").size());
        // With no --zip_path, the working folder is expected next to the log folder, inside its
        // parent, and left empty after the upload. If it did not exist, list() would return null
        // and the test would fail.
        assertEquals(0, new File(tmp.getRoot(), "ClotaClientTemporary").list().length);
    }

    @Test
    public void zipPathMustBeAnExistingFolder() throws Exception {
        final File logs = tmp.newFolder("logs");
        Files.write(new File(logs, "a.log").toPath(), "first".getBytes());
        final File zips = tmp.newFolder("zips");
        assertTrue(upload("ZIPS1", "--log_path=" + logs, "--zip_path=" + zips).startsWith("0\n"));
        // Given --zip_path, the working folder is created inside that folder instead.
        assertTrue(new File(zips, "ClotaClientTemporary").isDirectory());

        final String result = upload("ZIPS2", "--log_path=" + logs, "--zip_path=" + new File(zips, "none"));
        // A --zip_path that does not exist ends the run with code 255 before anything is sent.
        assertTrue(result, result.startsWith("255\n") && result.contains("is not a valid directory"));
    }

    @Test
    public void emptyLogFolderIsReportedAndSucceeds() throws Exception {
        // An empty log folder is not an error: the event still goes out with nothing attached, and
        // the exit code is 0.
        final String result = upload("EMPTY1", "--log_path=" + tmp.newFolder("logs"));
        assertTrue(result, result.startsWith("0\n") && result.contains("is empty : nothing to send with event"));
    }

    @Test
    public void logFolderThatCannotBeZippedFailsTheLog() throws Exception {
        final File logs = tmp.newFolder("logs");
        // A folder holding only a subfolder is expected to fail as a log (exit code 3), while the
        // event itself still reaches the server exactly once.
        assertTrue(new File(logs, "sub").mkdir());
        final String result = upload("SUB1", "--log_path=" + logs);
        assertTrue(result, result.startsWith("3\n") && result.contains("event Log upload failed"));
        assertEquals(1, serverLines("received Event [eventId=SUB1,").size());
    }

    @Test
    public void badInvocationsExitWithErrors() throws Exception {
        String result = run("--event={'eventId': 'E'}", "--build={'BuildId': 'B'}");
        // With only --event and --build given, the client stops before it checks any single
        // option.
        assertTrue(result, result.startsWith("255\n") && result.contains("not enough argument given"));

        result = run("--event={'eventId': 'E'}", "--build={'BuildId': 'B'}", "--ingredients=none", "--port=" + port);
        // Here the argument count is enough but host is absent; the test expects exit code 254,
        // kept apart from the 255 of the other failures.
        assertTrue(result, result.startsWith("254\n") && result.contains("Missing required parameter: host"));

        // The .invalid top-level domain is reserved and never resolves, so the lookup fails
        // without any network dependence.
        result = run("--event={'eventId': 'E'}", "--build={'BuildId': 'B'}", "--ingredients=none",
                "--host=no-such-host.invalid");
        assertTrue(result, result.startsWith("255\n") && result.contains("Error host unresolved"));

        // Binding port 0 and closing it at once yields a port that nothing listens on, so
        // connecting fails.
        final ServerSocket closed = new ServerSocket(0);
        closed.close();
        result = run("--event={'eventId': 'E'}", "--build={'BuildId': 'B'}", "--ingredients=none",
                "--host=localhost", "--port=" + closed.getLocalPort());
        assertTrue(result, result.startsWith("255\n") && result.contains("ClotaClient: exception"));
    }

    @Test
    public void decodePythonArgFollowsItsRules() throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // decodePythonArg reports bad entries on System.out, so the output is captured here. The
        // finally block restores System.out even if the call throws, so later output is not lost.
        System.setOut(new PrintStream(printed, true));
        final HashMap<String, String> decoded;
        try {
            decoded = ClotaClient.decodePythonArg("{'a': '1', 'junk', 'b': ''}");
        } finally {
            System.setOut(out);
        }
        final Map<String, String> expected = new HashMap<String, String>();
        expected.put("a", "1");
        expected.put("b", "");
        // The entry 'junk' has no colon, so it is reported and skipped. 'b' with an empty value is
        // kept as the empty string rather than dropped.
        assertEquals(expected, decoded);
        assertTrue(printed.toString().contains("Error while decoding : junk"));
    }

    @Test
    public void convertUptimeNeedsThreeIntegerFields() {
        // 12×3600 + 30×60 + 5 = 45005 seconds.
        assertEquals(45005, ClotaClient.convertUptime("12:30:05"));
        for (String wrong : new String[] { "12:30", "1:2:3:4", "1:x:3", "", null }) {
            // Using the input as the assertion message names the failing case; a null message is
            // allowed. Too few fields, too many fields, a non-integer, empty text and null must
            // each give 0.
            assertEquals(wrong, 0, ClotaClient.convertUptime(wrong));
        }
    }
}
