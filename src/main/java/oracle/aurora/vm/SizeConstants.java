package oracle.aurora.vm;

/**
 * The VM's object layout, as the byte code optimizer lays out fields: the
 * size and alignment of a field of each type code (0 boolean, 1 byte,
 * 2 char, 3 short, 4 int, 5 long, 6 float, 7 double, 8 reference) on a
 * 32-bit or a 64-bit VM, where the instance fields and the static fields of
 * a class start, and the largest block the VM allocates in one piece. The
 * VM's natives give them.
 */

public final class SizeConstants {

    private SizeConstants() { ; } // never instantiated

    public static native short typeCodeSize(int typeCode, boolean is64bit);

    public static native short typeCodeAlign(int typeCode, boolean is64bit);

    static native short startOffset(boolean is64bit);

    static native short staticStartOffset(boolean is64bit);

    static native short getMaxContigSize();

    public static final short objectOffset32bit = startOffset(false);
    public static final short objectOffset64bit = startOffset(true);
    public static final short staticStartOffset32bit = staticStartOffset(false);
    public static final short staticStartOffset64bit = staticStartOffset(true);
    public static final short maxContigSize = getMaxContigSize();
}
