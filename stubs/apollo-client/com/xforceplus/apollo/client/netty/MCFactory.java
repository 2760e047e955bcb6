// Replacement for the Apollo platform's client library, which no registry serves: only the
// members this program calls, written from its callers.
package com.xforceplus.apollo.client.netty;

import com.alibaba.fastjson.JSON;
import com.xforceplus.apollo.msg.SealedMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP client of the platform's message centre. It connects in the background, sends its
 * clientUserId as the first line, then hands every line it reads (one JSON SealedMessage a line)
 * to each registered listener. While the centre is down it tries again every 5 seconds.
 */
public class MCFactory {

    private static final Logger log = LoggerFactory.getLogger(MCFactory.class);

    private static MCFactory instance;

    private final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();

    private MCFactory(String clientUserId, String host, int port) {
        Thread reader = new Thread(() -> {
            while (true) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write((clientUserId + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    log.info("connected to message centre {}:{}", host, port);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            dispatch(line);
                        }
                    }
                } catch (Exception e) {
                    log.warn("message centre {}:{} unreachable: {}", host, port, e.getMessage());
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "apollo-mc-client");
        reader.setDaemon(true);
        reader.start();
    }

    public static synchronized MCFactory getInstance(String clientUserId, String host, int port) {
        if (clientUserId == null || clientUserId.isEmpty() || host == null || host.isEmpty() || port <= 0) {
            throw new IllegalArgumentException("clientUserId, host and port are required");
        }
        if (instance == null) {
            instance = new MCFactory(clientUserId, host, port);
        }
        return instance;
    }

    public void registerListener(IMessageListener listener) {
        listeners.add(listener);
    }

    private void dispatch(String line) {
        SealedMessage message;
        try {
            message = JSON.parseObject(line, SealedMessage.class);
        } catch (Exception e) {
            log.error("unreadable message: {}", line);
            return;
        }
        for (IMessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
