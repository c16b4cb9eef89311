package oracle.aurora.ncomp.zip;

interface ZipConstants {

    /*
     * Signature length
     */
    public final static int SIGSIZ = 4;			// Signature size

    /*
     * Header signatures
     */
    public final static byte[] CENSIG = {'P', 'K', 1, 2};
    public final static byte[] LOCSIG = {'P', 'K', 3, 4};
    public final static byte[] ENDSIG = {'P', 'K', 5, 6};

    /*
     * Header sizes in bytes (including signatures)
     */
    public final static int LOCHDR = 30;	// LOC header size
    public final static int CENHDR = 46;	// CEN header size
    public final static int ENDHDR = 22;	// END header size

    /*
     * Offsets of various fields in the LOC header
     */
    public final static int LOCFLG = 6;	// general purpose bit flags
    public final static int LOCHOW = 8;	// compression method
    public final static int LOCTIM = 12;	// modification time
    public final static int LOCCRC = 14;	// crc of uncompressed data
    public final static int LOCSIZ = 18;	// compressed data size
    public final static int LOCLEN = 22;	// uncompressed data size
    public final static int LOCNAM = 26;	// filename length
    public final static int LOCEXT = 28;	// extra field length

    /*
     * Offsets of various fields in the CEN header
     */
    public final static int CENFLG = 4;	// general purpose bit flags
    public final static int CENHOW = 6;	// compression method
    public final static int CENTIM = 12;	// modification time
    public final static int CENSIZ = 20;	// compressed data size
    public final static int CENLEN = 24;	// uncompressed data size
    public final static int CENNAM = 28;	// filename length
    public final static int CENEXT = 30;	// extra field length
    public final static int CENCOM = 32;	// comment length
    public final static int CENOFF = 42;	// LOC header offset

    /*
     * Offsets of various fields in the END header
     */
    public final static int ENDSUB = 8;	// number of entries on this disk
    public final static int ENDTOT = 10;	// total number of entries
    public final static int ENDSIZ = 12;	// central directory size
    public final static int ENDOFF = 16;	// central directory offset
    public final static int ENDCOM = 20;	// size of zip file comment
}
