/*
 * Relays debugging traffic between remote agents and a locally started debugger. The proxy listens
 * on one server socket, and each agent opens two connections in turn: a synchronous one, then an
 * asynchronous one. For each agent, a BridgeMaker thread opens a fresh listening port for the
 * debugger and prints the agent's number, port and a password derived from that port. It can also
 * launch the debugger command with the password as the final argument. Bridge threads copy the
 * bytes: both ways on the synchronous pair, and only from agent to debugger on the asynchronous
 * pair.
 */
package oracle.aurora.server.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

public class DebugProxy
    implements Runnable
{
    public static void main ( String[] argv )
        throws Exception
    {
        int proxy_port = 0;
        int n_args_used = 0;
        // An option is recognized only in first position; any leading dash other than "-port" with
        // a following value prints usage and exits.
        if ( argv.length > 0 && argv[0].charAt( 0 ) == '-' ) {
            if ( argv.length <= 1 || ! argv[0].equals( "-port" ) ) {
                System.out.println( "Usage: [-port #] [debugger command line]" );
                return;
            }
            proxy_port = Integer.parseInt( argv[1] );
            n_args_used += 2;
        }
        int n_args = argv.length - n_args_used;
        // the extra last slot receives the agent password before the debugger is launched
        String[] command_line = new String[argv.length - n_args_used + 1];
        // With "-port 4000 jdb -x", n_args is 2 and command_line becomes {"jdb", "-x", null}; with
        // no arguments at all it is just {null}.
        System.arraycopy( argv, n_args_used, command_line, 0, n_args );
        new DebugProxy( proxy_port, command_line, Runtime.getRuntime(), System.out ).run();
    }

    public DebugProxy( int port, String[] command, Runtime run, PrintStream msg )
        throws Exception
    {
        proxy_port = port;
        command_line = command;
        runtime = run;
        out = msg;
        InetAddress proxy_inetAddress = InetAddress.getLocalHost();
        proxy_address = proxy_inetAddress.getHostAddress();
        proxy_name = proxy_inetAddress.getHostName();
        // Port 0 asks the system for any free port, and the next line reads back the port actually
        // bound, so the printed value is the usable one.
        proxy_socket = new ServerSocket( proxy_port );
        proxy_port = proxy_socket.getLocalPort();
        out.println ( "\nProxy Name:     " + proxy_name
                     + "\nProxy Address:  " + proxy_address
                     + "\nProxy Port:     " + proxy_port );
    }

    public void run()
    {
        for (;;) {
            try {
                // Each agent must connect twice in a row: the first accepted socket becomes its
                // synchronous channel and the second its asynchronous one, so the pairing depends
                // only on arrival order.
                Socket agent_socket = proxy_socket.accept();
                Socket async_socket = proxy_socket.accept();
                // A separate ephemeral listener for each agent lets a debugger reach that agent
                // through its own port.
                ServerSocket bridge_socket = new ServerSocket( 0 );
                new BridgeMaker( this, agent_socket, async_socket, bridge_socket ).start();
            } catch ( Throwable x ) {
                // Failures are printed and the loop keeps accepting, so one failed agent does not
                // stop the proxy.
                error( "Proxy", x );
            }
        }
    }

    private int proxy_port = 0;
    private String proxy_name;
    private String proxy_address;
    private ServerSocket proxy_socket;
    private int agent_count = 0;
    private String[] command_line;
    private Runtime runtime;
    private PrintStream out;


    private static class BridgeMaker
        extends Thread
    {
        BridgeMaker( DebugProxy proxy, Socket agent, Socket redir, ServerSocket bridge )
        {
            this.proxy = proxy;
            agent_socket = agent;
            redir_socket = redir;
            bridge_socket = bridge;
        }
        public void run()
        {
            Socket debug_socket = null;
            Socket async_socket = null;
            InetAddress agent_inetAddress = agent_socket.getInetAddress();
            String agent_address = agent_inetAddress.getHostAddress();
            String agent_name = agent_inetAddress.getHostName();
            String error_source = agent_name;
            try {
                byte[] protocol_version = new byte[1];
                // The agent's first byte is its protocol version; only 0 is accepted.
                agent_socket.getInputStream().read( protocol_version );
                if ( protocol_version[0] != 0 )
                    throw new Exception( "incompatible protocol" );

                int agent_number;
                // Several BridgeMaker threads may run at once, so the counter is incremented under
                // the proxy's lock to give each agent a distinct number starting at 1.
                synchronized ( proxy ) {
                    agent_number = ++ proxy.agent_count;
                }
                int agent_port = bridge_socket.getLocalPort();
                // The password packs the bridge port together with random bits; see makePassword.
                String agent_password = makePassword( bridge_socket.getLocalPort() );
                proxy.out.println
                    ( "\nAgent Number:   " + agent_number
                     + "\nAgent Name:     " + agent_name
                     + "\nAgent Address:  " + agent_address
                     + "\nAgent Port:     " + agent_port
                     + "\nAgent Password: " + agent_password
                     + "\n"
                     + "\nProxy Name:     " + proxy.proxy_name
                     + "\nProxy Address:  " + proxy.proxy_address
                     + "\nProxy Port:     " + proxy.proxy_port
                     );
                // From here on, errors are labelled by agent number instead of host name.
                error_source = "Agent Number " + agent_number;
                // A length of 1 means only the reserved password slot exists and no debugger
                // command was given, so nothing is launched.
                if ( proxy.command_line != null
                     && proxy.command_line.length > 1
                    ) {
                    // Cloning leaves the shared template untouched while each agent writes its own
                    // password into the last slot.
                    String[] command = (String[]) proxy.command_line.clone();
                    command[command.length - 1] = agent_password;
                    proxy.runtime.exec( command );
                }
                // The first debugger connection to the bridge port is paired with the agent's
                // synchronous socket; the second is accepted only after the two-way bridges start
                // and carries the asynchronous stream.
                debug_socket = bridge_socket.accept();

                // bridge synchronous and asynchronous streams
                Thread debug_out = new Bridge( this, error_source, agent_socket.getInputStream(), debug_socket.getOutputStream() );
                Thread debug_in = new Bridge( this, error_source, debug_socket.getInputStream(), agent_socket.getOutputStream() );
                debug_out.start();
                debug_in.start();
                async_socket = bridge_socket.accept();
                Thread async_out = new Bridge( this, error_source, redir_socket.getInputStream(), async_socket.getOutputStream() );
                async_out.start();

                InetAddress debug_inetAddress = debug_socket.getInetAddress();
                String debug_address = debug_inetAddress.getHostAddress();
                String debug_name = debug_inetAddress.getHostName();

                // wait for completion of bridge threads
                debug_out.join();
                // Sockets are closed in the finally block only after all three copying threads
                // have ended.
                debug_in.join();
                async_out.join();
            } catch ( Throwable x ) {
                proxy.error( error_source, x );
            } finally {
                // The null checks cover the debugger sockets, which stay null if a failure comes
                // before they are accepted; an exception from one close skips the closes after it.
                try {
                    bridge_socket.close();
                    redir_socket.close();
                    agent_socket.close();
                    if ( async_socket != null )
                        async_socket.close();
                    if ( debug_socket != null )
                        debug_socket.close();
                } catch ( Throwable x ) {
                    proxy.error( error_source, x );
                }
            }
        }

        /**
         * Copies one input stream to one output stream on its own thread until input ends, then
         * closes both.
         */
        static class Bridge
            extends Thread
        {
            Bridge( BridgeMaker maker, String s, InputStream i, OutputStream o )
            {
                this.maker = maker;
                error_source = s;
                in = i;
                out = o;
            }

            public void run()
            {
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copying stops when read returns -1 at end of stream, or 0.
                    while ( ( read = in.read( buffer ) ) > 0 )
                        out.write( buffer, 0, read );
                } catch ( Throwable x ) {
                    maker.proxy.error( error_source, x );
                } finally {
                    try {
                        // Closing a socket's stream closes the socket itself, which also ends any
                        // other Bridge using that socket.
                        in.close();
                        out.close();
                    } catch ( Throwable x ) {
                        maker.proxy.error( error_source, x );
                    }
                }
            }

            String error_source;
            InputStream in;
            OutputStream out;
            private final BridgeMaker maker;
        }
        
        Socket agent_socket;
        Socket redir_socket;
        ServerSocket bridge_socket;
        private final DebugProxy proxy;
    }

    /**
     * Prints the source label and the exception's localized message on the proxy's output stream.
     */
    void error( String source, Throwable x )
    {
        out.println( "\n" + source + ": " + x.getLocalizedMessage() );
    }


    // Generate a random proxy password.
    //
    static String PSWDCHARS = "23456789abcdefghijkmnpqrstuvwxyz"; // 32 chars: avoid 0,1,l,o digits
    /**
     * The mask is drawn from 0 to 2047, giving 11 random bits, and only the low 16 bits of port
     * are used, so the cookie fits in bits 0 to 26. For port 5 and mask 0, step i=0 moves port bit
     * 0 to bit 1 (value 2) and step i=1 moves port bit 2 to bit 4 (value 16), giving cookie 18 and
     * the password "k".
     */
    static String makePassword( int port )
    {
        // Each 3-bit group of the cookie holds one bit of the low 8 bits of a
        // random mask followed by two bits of the port number; the mask's top
        // 3 bits are placed at bits 24-26.
        int mask = new SecureRandom().nextInt( 2048 );
        int cookie = 0;
        int slice = 3;
        for ( int i = 0;  i < 8;  ++ i ) {
            int portbits = (port & slice) << (i + 1);
            int maskbits = (mask & (1 << i)) << (i * 2);
            cookie |= portbits | maskbits;
            slice <<= 2;
        }
        cookie |= (mask & 0x700) << 16;
        return cookieToString( cookie );
    }

    /**
     * Writes cookie in base 32 with PSWDCHARS as the digits, producing them least significant
     * first and then reversing. For 100, 100 % 32 = 4 gives '6', then 3 gives '5', and the result
     * is "56". A cookie of zero or less yields "0".
     */
    static String cookieToString( int cookie )
    {
        int radix = PSWDCHARS.length();
        int digitCount = 0;
        boolean minval = false;
        StringBuffer buf = new StringBuffer( 32 );
        while( cookie > 0 ) {
            if( cookie < radix ) {
                buf.append( PSWDCHARS.charAt( cookie ) );
                cookie = 0;
            } else {
                int j = cookie % radix;
                cookie = cookie / radix;
                buf.append( PSWDCHARS.charAt( j ) );
            }
            digitCount ++;
        }
        if( digitCount > 0 ) {
            int j = buf.length();
            char tmp[] = new char[j];
            // Reverses buf into tmp by filling tmp from its end.
            for( int i = 0; j > 0; )
                tmp[--j] = buf.charAt( i++ );
            return String.valueOf( tmp );
        } else {
            return "0";
        }
    }
}
