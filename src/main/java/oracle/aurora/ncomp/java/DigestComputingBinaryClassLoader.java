package oracle.aurora.ncomp.java;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads a class file as BinaryClass.load does and keeps the MD5 digest of its bytes (computed by
 * java.security.MessageDigest.getInstance("MD5")) as the class attribute named by attribute, so
 * that what is made of the class can tell which class file it was made from.
 */

public
class DigestComputingBinaryClassLoader {
    /** The name of the class attribute that holds the 16 bytes of the digest. */
    public static final Identifier attribute = Identifier.lookup("ClassDigest");

    public static BinaryClass load(Environment env, InputStream in, int flags) throws IOException {
	byte bytes[] = in.readAllBytes();
	BinaryClass c = BinaryClass.load(env, new ByteArrayInputStream(bytes), flags);
	try {
	    c.attributes.put(attribute, MessageDigest.getInstance("MD5").digest(bytes));
	} catch (NoSuchAlgorithmException e) {
	    throw new IOException(e.getMessage());
	}
	return c;
    }
}
