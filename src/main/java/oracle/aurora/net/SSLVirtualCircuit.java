package oracle.aurora.net;

/**
 * Virtual circuit interface for SSL-specific functionality.
 */

public class SSLVirtualCircuit extends VirtualCircuit {
    /**
     * Public status code constant; getPeerCert itself tests for negative results instead.
     */
    public static final int ERROR = 9999;
	
    SSLVirtualCircuit() {
	super();
    }

    /**
     * Returns null when the peer sent no certificate and throws when either native step reports a
     * negative status.
     */
    public byte[] getPeerCert() throws Exception {
        int status, length;
        
        length = getCertLength_();        
        if (length == 0) 
            return null;

        if (length < 0) {
            throw new Exception("Error retrieving the certificate");
        }
            
        // Sized from the length reported just before, so getCert_ must fill exactly that many
        // bytes.
        byte[] cert = new byte[length];
        status = getCert_(cert);
        
        if (status < 0) {
            throw new Exception("Error retrieving the certificate");
        }
        else {
            return cert;
        }
    }

    public String getNegotiatedCipherSuite() {
	return getNegotiatedCipherSuite_();
    }

    public int getNegotiatedProtocolVersion() {
    	return getNegotiatedProtocolVersion_();
    }

    /**
     * Returns the length of the peer certificate chain
     */
    private native int getCertChainLength_();

    /**
     * Returns the length of the peer major certificate
     */
    private native int getCertLength_();


    /**
     * Write the certificate onto a Java byte array.
     * @return the length of the certificate
     */
    private native int getCert_(byte[ ] cert);

    /**
     * Write the certificate chain onto a Java byte array.
     * @return the length of the certificate
     */
    private native int getCertChain_(byte[ ][ ] chain);

    /**
     * Returns the negotiated cipher suite
     */
    private native String getNegotiatedCipherSuite_();

    /**
     * Returns the negotiated protocol version
     */
    private native int getNegotiatedProtocolVersion_();
	
}
