/*
 * Reads the stored, unencrypted data of a single zip entry straight from its ZipFile. The
 * constructor checks the entry's local header and sets the start position and byte count. Each
 * read or skip then moves pos forward and lowers count, and reading ends once count reaches zero.
 */
package oracle.aurora.ncomp.zip;

import java.io.IOException;
import java.io.InputStream;

class ZipFileInputStream extends InputStream implements ZipConstants {
    private ZipFile zipFile;
    private ZipEntry zipEntry;
    /**
     * Absolute file offset of the next byte to read.
     */
    private long pos;
    /**
     * Bytes left in the entry. Reads are clipped to this so they never run into the next entry.
     */
    private long count;		

    /**
     * Creates a new ZipFileInputStream.
     */
    public ZipFileInputStream(ZipFile zipFile, ZipEntry zipEntry)
	throws ZipFormatException, IOException {
	this.zipFile = zipFile;
	this.zipEntry = zipEntry;
	init();
    }

    /**
     * Reads a block of bytes.
     */
    public synchronized int read(byte b[], int off, int len)
	throws ZipFormatException, IOException {
	if (count == 0) {
	    return -1;
	}
	// If the caller asks for more than is left, for example len 100 with count 40, only 40 bytes
	// are requested.
	if (len > count) {
	    len = (int)count;
	}
	int bytesRead = zipFile.read(pos, b, off, len);
	// The header promised count more bytes, so an early end of file is reported as a format error
	// rather than as end of stream.
	if (bytesRead == -1) {
	    throw new ZipFormatException("Invalid LOC header");
	}
	pos += bytesRead;
	count -= bytesRead;
	return bytesRead;
    }

    /**
     * Reads a single byte.
     */
    public synchronized int read()
	throws ZipFormatException, IOException {
	if (count == 0) {
	    return -1;
	}
	byte b[] = new byte[1];
	int i = zipFile.read(pos, b, 0, 1);
	if (i == -1) {
	    throw new ZipFormatException("Invalid LOC header");
	}
	// The mask turns a stored byte 0xFF into 255, so it cannot be mistaken for the -1
	// end-of-stream value.
	i = b[0] & 0xff;
	pos += 1;
	count -= 1;
	return i;
    }

    /**
     * Skips a number of bytes.
     */
    public synchronized long skip(long n) {
	if (n > count) {
	    n = count;
	}
	// Skipping only moves the offset and reads nothing from the file. The amount is clipped to
	// count, so skipping 50 with 20 left returns 20.
	pos += n;
	count -= n;
	return n;
    }

    /**
     * Initialize the file position and count.
     */
    private void init() throws ZipFormatException, IOException {
	byte b[] = new byte[LOCHDR];
	zipFile.read(zipEntry.locpos, b, 0, LOCHDR);
	if (!ZipFile.checkSig(b, LOCSIG)) {
	    throw new ZipFormatException("Invalid LOC header signature");
	}
	// Compression method 0 means stored, which is the only layout this stream can copy out byte
	// for byte.
	if (ZipFile.getWord(b, LOCHOW) != 0) {
	    throw new ZipFormatException("Compressed entries not supported");
	}
	// Bit 0 of the general-purpose flags marks an encrypted entry.
	if ((ZipFile.getWord(b, LOCFLG) & 1) == 1) {
	    throw new ZipFormatException("Encrypted entries not supported");
	}

	count = zipEntry.length;

	// zipEntry.locpos + LOCHDR + LOCNAM len + LOCEXT len
	pos = zipEntry.locpos + LOCHDR + ZipFile.getWord(b, LOCNAM)
	   + ZipFile.getWord(b, LOCEXT);

	// Make sure we don't go beyond the central header
	if (pos + count > zipFile.cenpos) {
	    // Data starts after the fixed 30-byte header, the name and the extra field. For example,
	    // locpos 100 with a 10-byte name and no extra field gives pos 140, and the data must end
	    // at or before the central directory.
	    throw new ZipFormatException("Invalid LOC header format");
	}
    }
}
