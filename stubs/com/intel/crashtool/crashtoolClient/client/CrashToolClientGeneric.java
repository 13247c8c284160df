// Stand-in for the outside client library's TCP client: it sends an event, then the bytes of its
// log file (null when it has none), on a Java object stream, and reads the server's CtResult back.
package com.intel.crashtool.crashtoolClient.client;

import com.intel.crashtool.crashtoolDb.bean.CtResult;
import com.intel.crashtool.crashtoolDb.client.AbstractCrashToolClient;
import com.intel.crashtool.crashtoolDb.client.CrashToolClientException;
import com.intel.crashtoolserver.bean.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;

public class CrashToolClientGeneric extends AbstractCrashToolClient {

    private final String host;
    private final int port;
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    public CrashToolClientGeneric(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void connect() throws CrashToolClientException {
        try {
            socket = new Socket(host, port);
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
        } catch (IOException e) {
            throw new CrashToolClientException("Can't connect to " + host + ":" + port, e);
        }
    }

    @Override
    public CtResult send(Event event) throws CrashToolClientException {
        try {
            out.writeObject(event);
            out.writeObject(event.getLogFile() == null ? null
                    : Files.readAllBytes(event.getLogFile().toPath()));
            out.flush();
            return (CtResult) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new CrashToolClientException("Can't send event " + event.getEventId(), e);
        }
    }

    @Override
    public void disconnect() throws CrashToolClientException {
        try {
            socket.close();
        } catch (IOException e) {
            throw new CrashToolClientException("Can't disconnect from " + host + ":" + port, e);
        }
    }
}
