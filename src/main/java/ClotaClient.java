/*
 * Command-line uploader that reads --name=value options, turns the event and build options (Python
 * dict text) into maps, builds a Build, Device and Event from them, optionally zips the files of a
 * log directory, sends the event to a CrashTool server and exits with a status code that describes
 * the outcome. main calls parseArguments first, which fills the static option map and the static
 * fields (host, port, paths, flags, event and build maps) that the later steps read.
 * decodePythonArg and convertUptime turn option text into values. createCrashLogsZip produces the
 * upload file and may set the empty-directory flag, and isEventValid prints warnings before the
 * send. All state is static, so one process run handles one upload.
 */
import com.intel.crashtool.crashtoolClient.client.CrashToolClientGeneric;
import com.intel.crashtool.crashtoolDb.bean.CtResult;
import com.intel.crashtool.crashtoolDb.client.AbstractCrashToolClient;
import com.intel.crashtool.crashtoolDb.client.CrashToolClientException;
import com.intel.crashtoolserver.bean.Build;
import com.intel.crashtoolserver.bean.Device;
import com.intel.crashtoolserver.bean.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * CT Client for script automatic upload to CT server
 *
 */
public class ClotaClient {

    // Options used by the Client test software
    private static final String EVENT_PARAM = "event";

    /**
     * Mandatory; its value is Python dict text decoded by decodePythonArg, and main looks up fixed
     * keys such as "BuildId" and "Fingerprint" in the result.
     */
    private static final String BUILD_PARAM = "build";

    /**
     * Mandatory; passed unchanged to InetSocketAddress and the client, so it must resolve or main
     * exits with -1.
     */
    private static final String HOST_PARAM = "host";

    /**
     * Mandatory; its raw text is stored on the Build as ingredients JSON without any decoding.
     */
    private static final String INGREDIENTS_PARAM = "ingredients";

    /**
     * Optional; parsed with Integer.parseInt and, when given, replaces the default CRASHTOOL_PORT
     * of 4002.
     */
    private static final String PORT_PARAM = "port";

    /**
     * Optional directory that will hold the temporary zip folder; when non-empty it must already
     * exist as a directory, otherwise main exits with -1.
     */
    private static final String ZIPPED_EVENT_PATH_PARAM = "zip_path";

    /**
     * Optional log directory; a non-empty value switches main to the path that zips the logs and
     * attaches them.
     */
    private static final String LOG_PATH_PARAM = "log_path";

    /**
     * Expected shape of the event "date" value, a date and a time separated by '/'; text that
     * fails to parse, including a missing value, makes main fall back to the current time.
     */
    private static final SimpleDateFormat PARSE_DF = new SimpleDateFormat(
            "yyyy-MM-dd/HH:mm:ss");

    /**
     * Chunk size used both for the buffered input stream and for the copy loop in
     * createCrashLogsZip.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Prefix of most console messages printed by this class.
     */
    private final static String Module = "ClotaClient: ";

    // Default temporary folder for Zipped event in case of zip_path argument is
    // not given : <parent of log_path>/ClotaClientTemporary/EVENT<id>.zip
    private final static String ZIP_TEMP_DIR = "ClotaClientTemporary";

    /**
     * List of mandatory options
     */
    private final static String[] MANDATORY = { EVENT_PARAM, BUILD_PARAM,
            HOST_PARAM, INGREDIENTS_PARAM };

    /**
     * List of given options
     */
    private final static Map<String, String> OPTIONS = new HashMap<String, String>();

    /**
     * Test if an option is given
     *
     * @param option
     *            Original option
     * @return <code>true</code> if exists, <code>false</code> otherwise
     */
    private final static boolean hasOption(final String option) {

        // A null name, a missing key or a key mapped to null all count as absent. parseArguments
        // never stores null, so for parsed options this matches containsKey, and an empty value
        // such as from "--port=" counts as present.
        if (option == null) {
            return false;
        }
        if (OPTIONS.containsKey(option)) {
            return OPTIONS.get(option) != null;
        }
        return false;
    }

    /**
     * Host name of the CrashTool server
     */
    private static String HOST_CRASHTOOL = null;

    /**
     * Log path of the current client
     */
    private static String LOG_PATH = null;

    /**
     * Given Path of Zipped event
     */
    private static String ZIPPED_EVENT_PATH = "";

    /**
     * String representation of given ingredients
     */
    private static String INGREDIENTS = "";

    /**
     * This boolean is true if "log_path" is present and not empty
     */
    private static boolean IS_LOG_PRESENT = false;

    /**
     * This boolean is true if there is a given path of Zipped event that is a
     * valid Path.
     */
    private static boolean IS_ZIPPED_EVENT_PATH_VALID = false;

    /**
     * This boolean is true if there is a given path of Zipped event
     */
    private static boolean IS_ZIPPED_PATH_PRESENT = false;

    /**
     * This boolean is true if the given log_path of module is empty
     */
    private static boolean IS_LOG_DIRECTORY_EMPTY = false;

    /**
     * Default port of CrashToolServer
     */
    private static int CRASHTOOL_PORT = 4002;

    /**
     * Structure containing event parameters
     */
    private static Map<String, String> EVENT_DATA;

    /**
     * Structure containing build parameters
     */
    private static Map<String, String> BUILD_DATA;

    /**
     * Test command line arguments
     *
     * @param args
     *            Command line arguments
     */
    private static void parseArguments(String[] args) {

        /*
         * Process arguments
         */
        String option;

        // Fewer than three arguments exits with -1 before any parsing; the mandatory check below
        // then still requires all four of event, build, host and ingredients.
        if (args == null || args.length < 3) {
            System.out.println(Module
                    + "Invalid arguments: not enough argument given.");
            // Send result
            System.exit(-1);
        }

        // Arguments not starting with "--" are ignored, and a repeated option keeps its last value
        // because put overwrites.
        for (int i = 0; i < args.length; i++) {

            final String current = args[i];

            if (current.startsWith("--")) {

                // "--port=4002" gives name "port" and value "4002". "--port" and "--port=" both
                // store "". Only the first '=' splits, so a value may hold other '=' signs.
                final String[] splitted = current.split("=", 2);

                // split always returns at least one element here, so this branch runs for every
                // argument that starts with "--".
                if (splitted.length >= 1) {
                    if (splitted.length == 1) {
                        option = "";
                    } else {
                        option = splitted[1];
                    }
                    // Only the leading "--" is removed, so "--log_path=x" is stored under the key
                    // "log_path".
                    final String name = splitted[0].replaceFirst("--", "");
                    OPTIONS.put(name, option);
                }
            }
        }
        System.out.println("Got arguments: " + OPTIONS);

        // Test mandatory arguments
        for (String check : MANDATORY) {
            // containsKey is used rather than hasOption, so a mandatory option given with an empty
            // value passes; exit code -2 marks a missing one.
            if (!OPTIONS.containsKey(check)) {
                // Send result
                System.out.println(Module
                        + "Missing required parameter: " + check);
                System.exit(-2);
            }
        }

        // The key is known to exist at this point, so the raw option text is decoded; an empty
        // value decodes to an empty map, and every later lookup in it then gives null.
        EVENT_DATA = decodePythonArg(hasOption(EVENT_PARAM) ? OPTIONS
                .get(EVENT_PARAM) : null);

        BUILD_DATA = decodePythonArg(hasOption(BUILD_PARAM) ? OPTIONS
                .get(BUILD_PARAM) : null);

        HOST_CRASHTOOL = hasOption(HOST_PARAM) ? OPTIONS.get(HOST_PARAM)
                : null;

        if (hasOption(PORT_PARAM)) {
            CRASHTOOL_PORT = Integer.parseInt(OPTIONS
                    .get(PORT_PARAM));
        }

        // Any value, even an empty one, marks the zip path as present; main treats an empty
        // ZIPPED_EVENT_PATH as "use the parent of the log directory".
        if (hasOption(ZIPPED_EVENT_PATH_PARAM)) {
            ZIPPED_EVENT_PATH = OPTIONS
                    .get(ZIPPED_EVENT_PATH_PARAM);
            IS_ZIPPED_PATH_PRESENT = true;
        }

        if (hasOption(LOG_PATH_PARAM)) {
            LOG_PATH = OPTIONS.get(LOG_PATH_PARAM);
            // An empty log_path leaves IS_LOG_PRESENT false, so main sends the event without logs.
            if (LOG_PATH != null && !LOG_PATH.equals("")) {
                IS_LOG_PRESENT = true;
            }
        }

    }

    /**
     * Entry point
     *
     * @param args
     *            Program arguments
     */
    public static void main(String[] args) {

        // Final process status: 0 when received, 1 for an unexpected event status, 2 for an
        // invalid event, 3 when the log file is invalid or failed, and -1 on a client exception;
        // earlier failures exit directly with -1 or -2.
        int exitCode = 0;

        // Parse arguments
        parseArguments(args);

        // Constructing the address tries to resolve the host name; an unresolved host exits with
        // -1 before any connection is attempted.
        final InetSocketAddress address = new InetSocketAddress(
                HOST_CRASHTOOL, CRASHTOOL_PORT);

        if (address.isUnresolved()) {
            System.out.println("Error host unresolved : " + HOST_CRASHTOOL);
            System.exit(-1);
        }

        AbstractCrashToolClient client;

        // Only CrashToolClientException is caught here; it sets status -1, and the disconnect call
        // at the end of the try is then skipped.
        try {
            // Build client
            client = new CrashToolClientGeneric(HOST_CRASHTOOL,
                    CRASHTOOL_PORT);

            // Connect and send data
            client.connect();

            /*
             * BUILD CRASHTOOL OBJECT FOR Clota
             */
            // Build parameters
            final String buildId = BUILD_DATA.get("BuildId");
            // A missing key gives null; these names must match the keys of the --build dict
            // exactly, including case.
            final String fingerprint = BUILD_DATA.get("Fingerprint");
            final String kernelVersion = BUILD_DATA.get("KernelVersion");
            final String buildUserHostname = BUILD_DATA
                    .get("BuildUserHostname");
            final String modemVersion = BUILD_DATA.get("ModemVersion");
            final String ifwiVersion = BUILD_DATA.get("IfwiVersion");
            final String iafwVersion = BUILD_DATA.get("IafwVersion");
            final String scufwVersion = BUILD_DATA.get("ScufwVersion");
            final String punitVersion = BUILD_DATA.get("PunitVersion");
            final String valhooksVersion = BUILD_DATA
                    .get("ValhooksVersion");
            // Get event's variant
            final String variant = EVENT_DATA.get("variant");
            // Get build's ingredient
            final String ingredients = OPTIONS
                    .get(INGREDIENTS_PARAM);

            final Build build = new Build(buildId, fingerprint, kernelVersion,
                    buildUserHostname, modemVersion, ifwiVersion, iafwVersion,
                    scufwVersion, punitVersion, valhooksVersion);

            build.setVariant(variant);
            build.setIngredientsJson(ingredients);

            // Database id of the event, -1 if not a number
            final String dbId = EVENT_DATA.get("_id");
            int id;
            try {
                // A missing "_id" also ends here, because parseInt throws NumberFormatException
                // for null as well, so it too yields -1.
                id = Integer.parseInt(dbId);
            } catch (NumberFormatException e) {
                id = -1;
            }
            final String eventId = EVENT_DATA.get("eventId");
            final String eventName = EVENT_DATA.get("eventName");
            final String type = EVENT_DATA.get("type");
            final String data0 = EVENT_DATA.get("data0");
            final String data1 = EVENT_DATA.get("data1");
            final String data2 = EVENT_DATA.get("data2");
            final String data3 = EVENT_DATA.get("data3");
            final String data4 = EVENT_DATA.get("data4");
            final String data5 = EVENT_DATA.get("data5");

            final String dateText = EVENT_DATA.get("date");
            final String bootMode = EVENT_DATA.get("bootMode");

            Date date;
            try {
                // A null or malformed date makes parse throw; the broad catch then stamps the
                // event with the current time, so the event is still sent.
                date = PARSE_DF.parse(dateText);
            } catch (Exception e) {
                System.out.println("Parse exception");
                date = new Date();
            }

            final String deviceId = EVENT_DATA.get("deviceId");
            final String imei = EVENT_DATA.get("imei");
            // Example: "01:02:03" gives 3723 seconds, and a missing value gives 0.
            final long uptime = convertUptime(EVENT_DATA.get("uptime"));

            final String ssn = EVENT_DATA.get("ssn");
            final String pdStatus = EVENT_DATA.get("pdStatus");
            String gcmToken = "";
            String spid = "";

            // spid and gcmToken default to empty strings rather than null when absent, unlike the
            // other device fields.
            if (EVENT_DATA.get("spid") != null) {
                spid = EVENT_DATA.get("spid");
            }
            if (EVENT_DATA.get("gcmToken") != null) {
                gcmToken = EVENT_DATA.get("gcmToken");
            }

            Event event;
            File logs = null;
            // With a log path the files are zipped and attached; the else branch sends the same
            // kind of event with no log file.
            if (IS_LOG_PRESENT) {

                // Default name convention for zipped log file
                final String zipFileName = "EVENT" + eventId + ".zip";

                File zipParentDirectory = null;
                // Without zip_path the temporary folder goes beside the log directory, so log_path
                // a/logs gives a/ClotaClientTemporary/EVENT<eventId>.zip. A bare name with no
                // parent yields a null parent, and File then resolves the folder against the
                // working directory.
                if (ZIPPED_EVENT_PATH.equals("")) {
                    zipParentDirectory = new File(LOG_PATH).getParentFile();
                } else {
                    zipParentDirectory = new File(ZIPPED_EVENT_PATH);
                    if ((!zipParentDirectory.exists())
                            || (!zipParentDirectory.isDirectory())) {
                        System.out
                                .println(Module
                                        + "Errors : given argument '"
                                        + ZIPPED_EVENT_PATH
                                        + "' is not a valid directory");
                        System.exit(-1);
                    }
                }

                // mkdir creates only the last level, so the parent directory must already exist; a
                // failure exits with -1 before anything is sent.
                File zipTempDirectory = new File(zipParentDirectory, ZIP_TEMP_DIR);
                if (!zipTempDirectory.exists()
                        || !zipTempDirectory.isDirectory()) {
                    // Create ZIP temp Directory
                    if ((!zipTempDirectory.mkdir())
                            || (!zipTempDirectory.exists())) {
                        System.out.println(Module
                                + "Errors : "
                                + zipTempDirectory.getAbsolutePath()
                                + " can't be created");
                        System.exit(-1);
                    }
                }

                File zipFile = new File(zipTempDirectory, zipFileName);
                // A leftover zip for the same eventId is removed first, so a stale archive does
                // not stay behind when no new one is written.
                if (zipFile.exists()) {
                    // Delete old zipped file
                    zipFile.delete();
                }

                // IS_LOG_DIRECTORY_EMPTY is read again after this call instead of relying on the
                // argument, because createCrashLogsZip sets the static flag when the directory has
                // no entries.
                logs = createCrashLogsZip(LOG_PATH, zipFileName,
                        zipTempDirectory, IS_LOG_DIRECTORY_EMPTY);
                // A null zip means the event goes out without logs, whether the directory was
                // empty, missing or zipping failed.
                if (logs == null) {
                    if (IS_LOG_DIRECTORY_EMPTY) {
                        System.out
                                .println(Module
                                        + "Directory "
                                        + LOG_PATH
                                        + " is empty : nothing to send with event");
                    }
                } else {
                    System.out.println(Module
                            + "File " + logs.getAbsolutePath() + " successfully created and ready to be sent");
                }

                final Device device = new Device(deviceId, imei, ssn, gcmToken, spid);
                event = new Event(eventId, eventName, type, data0, data1, data2,
                        data3, data4, data5, date, uptime, logs, build, Event.Origin.ACS,
                        device, id, pdStatus);

                event.setBootMode(bootMode);
                // Prints a warning when BuildId or DeviceId is empty; the send below happens
                // either way.
                isEventValid(event);

                // Started just before send, so the printed time covers the whole upload call.
                final long timerLog = System.currentTimeMillis();
                final CtResult response = client.send(event);
                if (logs != null) {
                    if (event != null) {
                        // Whole seconds and kilobytes come from integer division: 2500 ms prints 2
                        // seconds, and a 3000-byte zip prints 2 KBytes.
                        final long sentTimeInSeconds = (System
                                .currentTimeMillis() - timerLog) / 1000;
                        final long sizeInKB = (logs.length() / 1024);
                        System.out
                                .println(Module
                                        + "Event [type="
                                        + event.getType()
                                        + "] and [size="
                                        + sizeInKB
                                        + " KBytes] uploaded in "
                                        + sentTimeInSeconds
                                        + " seconds");
                    }
                }

                // The event status decides first, and the log status matters only when the event
                // was received. An empty log directory counts as success without checking the log
                // status, while a zip that is null for any other reason still goes through the
                // log-status check.
                switch (response.getEventUploaded()) {
                    case RECEIVED:
                        if (logs == null && IS_LOG_DIRECTORY_EMPTY) {
                            exitCode = 0;
                            System.out
                                    .println(Module
                                            + "Uploaded event is received : "
                                            + response);
                        } else {
                            switch (response.getFileLogUploaded()) {
                                case RECEIVED:
                                    exitCode = 0;
                                    System.out
                                            .println(Module
                                                    + "Uploaded event is received : "
                                                    + response);
                                    break;
                                case INVALID:
                                    exitCode = 3;
                                    System.out
                                            .println(Module
                                                    + "Error : uploaded event Log is invalid : "
                                                    + response);
                                    break;
                                default:
                                    // Any log status other than RECEIVED or INVALID also gives
                                    // exit code 3.
                                    exitCode = 3;
                                    System.out.println(Module+"Error : event Log upload failed : "
                                            + response);
                                    break;
                            }
                        }

                        break;
                    case INVALID:
                        exitCode = 2;
                        System.out.println(Module+"Error : uploaded event is invalid : "
                                + response);
                        break;
                    default:
                        // Event statuses other than RECEIVED and INVALID give exit code 1.
                        exitCode = 1;
                        System.out
                                .println(Module+"Unexcepted error : " + response);
                        break;
                }//END SWITCH
                if (logs != null) {
                    // deleteOnExit removes the temporary zip when the JVM ends, which happens at
                    // the System.exit at the end of main.
                    logs.deleteOnExit();
                }
            } else {
                // If no logs zipfile is given
                final Device device = new Device(deviceId, imei, ssn, gcmToken,
                        spid);

                event = new Event(eventId, eventName, type, data0, data1, data2,
                        data3, data4, data5, date, uptime, null, build,
                        Event.Origin.ACS, device, id, pdStatus);
                event.setBootMode(bootMode);
                isEventValid(event);
                final CtResult response = client.send(event);
                // Same status mapping as the outer switch in the log branch, without the
                // log-status step.
                switch (response.getEventUploaded()) {
                    case RECEIVED:
                        exitCode = 0;
                        System.out.println(Module+"Uploaded event is received : "
                                + response);
                        break;
                    case INVALID:
                        exitCode = 2;
                        System.out.println(Module+"Error : uploaded event is invalid : "
                                + response);
                        break;
                    default:
                        exitCode = 1;
                        System.out.println(Module+"Unexcepted error : " + response);
                        break;
                }// END Switch

            }

            // Disconnect
            client.disconnect();
        } catch (CrashToolClientException exception) {
            // Log
            System.out.println(Module+"exception");
            exception.printStackTrace();
            // Send result
            exitCode = -1;
        }
        // Reached after a handled response or a client exception; the meaning of each code is
        // listed where exitCode is declared.
        System.exit(exitCode);

    }

    /**
     * Decoding a string generated by python in a dictionnary : A dictionnary is
     * generated with python and given in argument of the java function. It
     * should be decoded here to get each element of the dictionnary. The
     * surrounding "{'" and "'}" are removed.
     *
     * @param str
     *            String representation of the python dictionnary
     * @return Map decoded map
     */
    public static HashMap<String, String> decodePythonArg(String str) {
        // Example: "{'a': '1', 'b': ''}" loses "{'" and then "'}", leaving "a': '1', 'b': '".
        // Splitting on "', '" gives "a': '1" and "b': '", which become a=1 and b="".
        if (str.startsWith("{'")) {
            str = str.substring(2);
        }
        if (str.endsWith("'}")) {
            str = str.substring(0, (str.length() - 2));
        }
        final String[] tab = str.split("', '");
        final HashMap<String, String> result = new HashMap<String, String>();
        for (String arg : tab) {
            // split drops trailing empty strings, so "b': '" yields one element; the endsWith test
            // below recognises that shape as a key with an empty value.
            String[] args = arg.split("': '");
            if (args.length == 2) {
                result.put(args[0], args[1]);
            } else if ((args.length == 1) && (arg.endsWith("': '"))) {
                result.put(args[0], "");
            } else {
                // Pieces without the "': '" separator, such as the one from an empty input string,
                // are printed and skipped, so the returned map can be empty.
                System.out.println("Error while decoding : " + arg);
            }
        }
        return result;
    }

    /**
     * Converting uptime to seconds
     *
     * @param str
     *            uptime formatted as hours:minutes:seconds
     * @return uptime in seconds, 0 if it can't be converted
     */
    public static long convertUptime(String str) {
        long timestamp = 0l;
        // A null uptime gives an empty array and so 0, as does any text that is not exactly three
        // colon-separated parts; for example, "5:30" gives 0.
        final String[] tab = (str == null) ? new String[0] : str.split(":");
        if (tab.length == 3) {
            try {
                // Each part is parsed on its own: "01:02:03" gives 3600 + 120 + 3 = 3723. A
                // non-numeric part throws, is reported on stderr and leaves the result at 0.
                timestamp = Integer.parseInt(tab[0]) * 3600
                        + Integer.parseInt(tab[1]) * 60
                        + Integer.parseInt(tab[2]);
            } catch (Exception e) {
                timestamp = 0l;
                System.err.println("convertUptime  exception : " + e);
            }
        }
        return timestamp;
    }

    /**
     * Create a transient zip file containing all log present in LOG directory
     *
     * @param originFilesPath
     *            path of LOG dir
     * @param zipName
     *            name of zip file to be created
     * @param where
     *            directory in which the zip file is created
     * @param directoryEmpty
     *            whether the LOG dir is known to be empty
     * @return File - Zip file
     */
    private static File createCrashLogsZip(String originFilesPath,
                                           String zipName, File where, boolean directoryEmpty) {
        // Zips only the direct children of the log directory, each stored under its bare file
        // name. A subdirectory among them makes FileInputStream throw, and the catch below then
        // closes the streams, deletes the partial zip and returns null.
        File result = null;
        // Declared outside the try so the catch can close the streams and delete a half-written
        // zip.
        File outputZipFile = null;
        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            File originFilesDirectory = new File(originFilesPath);
            if (originFilesDirectory != null && originFilesDirectory.exists()
                    && originFilesDirectory.isDirectory()) {
                // An empty directory returns null and sets IS_LOG_DIRECTORY_EMPTY, which main
                // reads to report success without logs; listFiles returning null for an I/O error
                // takes the same branch.
                if (originFilesDirectory.listFiles() != null
                        && originFilesDirectory.listFiles().length > 0) {
                    File[] files = originFilesDirectory.listFiles();
                    // Opening the output stream creates the zip in the given directory, or
                    // truncates it if it already exists.
                    outputZipFile = new File(where, zipName);

                    FileOutputStream dest = new FileOutputStream(outputZipFile);
                    out = new ZipOutputStream(new BufferedOutputStream(dest));
                    if (out != null) {
                        for (int i = 0; i < files.length; i++) {
                            FileInputStream fi = new FileInputStream(
                                    files[i]);
                            origin = new BufferedInputStream(fi, BUFFER_SIZE);
                            // Entries are flat, named after the files; names cannot clash because
                            // one directory cannot hold two files with the same name.
                            ZipEntry entry = new ZipEntry(files[i].getName());
                            out.putNextEntry(entry);
                            int count;
                            byte[] data = new byte[BUFFER_SIZE];
                            // read returns up to BUFFER_SIZE bytes at a time until -1 marks the
                            // end of the file.
                            while ((count = origin.read(data)) != -1) {
                                out.write(data, 0, count);
                            }
                            // Each input is closed after its entry has been copied;
                            // ZipOutputStream closes the current entry when the next putNextEntry
                            // or close is called.
                            origin.close();
                        }

                        // Closing writes the zip's central directory, so the file is a complete
                        // archive only after this call.
                        result = outputZipFile;
                        out.close();
                    } else {
                        result = null;

                        System.out.println(Module+"Can't create zip file : "
                                + outputZipFile);
                    }
                } else {
                    result = null;
                    System.out.println(Module + zipName
                            + " creation cancelled : "
                            + originFilesDirectory.getAbsolutePath()
                            + " is empty");
                    IS_LOG_DIRECTORY_EMPTY = true;
                }
            } else {
                // A missing path or a path that is not a directory returns null without setting
                // the empty-directory flag.
                System.out.println(Module+"Error when creating zip of : "
                        + originFilesPath);
                result = null;
            }
        } catch (Exception e) {

            result = null;
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception closeException) {
                // the partial zip is deleted below all the same
            }
            // The partial zip is removed so no half-written archive stays in the temporary folder.
            if (outputZipFile != null) {
                outputZipFile.delete();
            }
            System.out
                    .println(Module+"Exception when creating zip of : " + originFilesPath);
            System.out.println("Exception: " + e);
        }
        return result;

    }

    /**
     * Test Event validity before uploading on CT Server
     *
     * @param event
     *            given Event
     * @return boolean
     */
    private static boolean isEventValid(Event event) {
        // Returns true only when the build id and the device id are both non-null and non-empty.
        // The build is checked first, so with both missing only the BuildId warning appears, and a
        // null event returns false with no message.
        boolean result = false;
        if (event != null) {
            if ((event.getBuild().getBuildId() != null)
                    && (!event.getBuild().getBuildId().contentEquals(""))) {
                if ((event.getDevice().getDeviceId() != null)
                        && (!event.getDevice().getDeviceId().contentEquals(""))) {
                    result = true;
                } else {
                    System.out
                            .println(Module+"Warning : missing DeviceId for event "
                                    + event.getEventId());
                }
            } else {
                System.out.println(Module+"Warning : missing BuildId for event "
                        + event.getEventId());
            }
        }
        return result;
    }
}
