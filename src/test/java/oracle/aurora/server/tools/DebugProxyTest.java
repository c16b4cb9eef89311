/*
 * Starts a DebugProxy on a daemon thread and plays both ends of the bridge over loopback. Two
 * sockets connect as the agent and send a version byte, and two more connect as the debugger to
 * the agent port the proxy then prints. Both ports are read from the proxy's printed output, so
 * the test never has to know a port in advance. The first pair must carry bytes both ways, and the
 * second pair must carry bytes from agent to debugger.
 */
package oracle.aurora.server.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class DebugProxyTest {

    @Test
    @Timeout(30)
    void bridgesAgentAndDebuggerBothWays() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(log, true);
        // no debugger command: only the slot for the agent password, as main builds it
        DebugProxy proxy = new DebugProxy(0, new String[1], Runtime.getRuntime(), out);
        Thread server = new Thread(proxy);
        // As a daemon, a proxy thread still blocked on a socket cannot keep the JVM alive once the
        // tests end.
        server.setDaemon(true);
        server.start();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        int proxyPort = waitForPort(log, "Proxy Port:");
        try (Socket agent = new Socket(loopback, proxyPort);
             Socket agentAsync = new Socket(loopback, proxyPort)) {
            // The agent port is looked for only after this byte is written.
            agent.getOutputStream().write(0); // protocol version
            int agentPort = waitForPort(log, "Agent Port:");
            assertTrue(log.toString().contains("Agent Password: "));
            try (Socket debugger = new Socket(loopback, agentPort);
                 Socket debuggerAsync = new Socket(loopback, agentPort)) {
                // The values 0xff and 0 check that bytes pass through as they are, not as text or
                // as terminators.
                byte[] toDebugger = {1, 2, 3, (byte) 0xff, 0, 42};
                byte[] toAgent = "step".getBytes("US-ASCII");
                byte[] events = {9, 8, 7};

                agent.getOutputStream().write(toDebugger);
                assertArrayEquals(toDebugger, readFully(debugger.getInputStream(), toDebugger.length));
                debugger.getOutputStream().write(toAgent);
                assertArrayEquals(toAgent, readFully(agent.getInputStream(), toAgent.length));
                agentAsync.getOutputStream().write(events);
                assertArrayEquals(events, readFully(debuggerAsync.getInputStream(), events.length));
            }
        }
    }

    /**
     * DataInputStream.readFully keeps reading until n bytes have come, so data split over several
     * packets still matches; it throws EOFException if the stream ends first.
     */
    private static byte[] readFully(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static int waitForPort(ByteArrayOutputStream log, String label) throws Exception {
        Pattern p = Pattern.compile(Pattern.quote(label) + "\\s+(\\d+)");
        for (;;) {
            Matcher m = p.matcher(log.toString());
            if (m.find())
                return Integer.parseInt(m.group(1));
            Thread.sleep(20);
        }
    }
}
