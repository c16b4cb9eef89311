/*
 * Mirrors the class-file layout one item per field, so a file can be read and written back in the
 * same layout. Class(InputStream) reads the items in file order through a DataInputStream and
 * hands constants, members and attributes to their own stream constructors. write sends the items
 * back in that order through RawOutput, whose write(parts, count) calls each Write part in turn.
 * Attribute bodies stay as opaque bytes, and Code writes such a body without reading one.
 * FmtOutput and Fmt only print a readable dump.
 */
package oracle.aurora.util.classfile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import oracle.aurora.util.tools.ToolException;

/**
 * The class file as it is stored. A Raw.Class holds the counts, constant pool indices and bytes
 * of the file in public fields; it is read from a stream and written back with output(). Dig is
 * the navigable view over it, RawFactory builds one.
 */
public class Raw {

    /**
     * Constant pool tags under the short names used as Raw.CLASS etc.
     */
    public static final int CLASS = JavaConstants.CLASS;
    public static final int METHOD = JavaConstants.METHOD;
    public static final int INTERFACE_METHOD = JavaConstants.INTERFACE_METHOD;

    /**
     * Constant pool tags, under the CONSTANT_, JVM_CONSTANT_ and short spellings, access flags
     * and the opcodes that generated code uses.
     */
    public interface JavaConstants {
        int CONSTANT_Utf8 = 1;
        int CONSTANT_Integer = 3;
        int CONSTANT_Float = 4;
        int CONSTANT_Long = 5;
        int CONSTANT_Double = 6;
        int CONSTANT_Class = 7;
        int CONSTANT_String = 8;
        int CONSTANT_Fieldref = 9;
        int CONSTANT_Methodref = 10;
        int CONSTANT_InterfaceMethodref = 11;
        int CONSTANT_NameAndType = 12;
        int CONSTANT_MethodHandle = 15;
        int CONSTANT_MethodType = 16;
        int CONSTANT_Dynamic = 17;
        int CONSTANT_InvokeDynamic = 18;
        int CONSTANT_Module = 19;
        int CONSTANT_Package = 20;

        /**
         * Aliases under the JVM_CONSTANT_ spelling with the same values, so either name works in a
         * switch.
         */
        int JVM_CONSTANT_Class = CONSTANT_Class;
        int JVM_CONSTANT_Fieldref = CONSTANT_Fieldref;
        int JVM_CONSTANT_Methodref = CONSTANT_Methodref;
        int JVM_CONSTANT_InterfaceMethodref = CONSTANT_InterfaceMethodref;

        /**
         * Short names, which also back Raw's own CLASS, METHOD and INTERFACE_METHOD.
         */
        int UTF8 = CONSTANT_Utf8;
        int CLASS = CONSTANT_Class;
        int STRING = CONSTANT_String;
        int METHOD = CONSTANT_Methodref;
        int INTERFACE_METHOD = CONSTANT_InterfaceMethodref;
        int NAME_AND_TYPE = CONSTANT_NameAndType;

        /**
         * Access flag bits as they appear in the accessFlags of Raw.Class and Raw.Member.
         */
        int ACC_PUBLIC = 0x0001;
        int ACC_STATIC = 0x0008;
        int ACC_SUPER = 0x0020;
        int ACC_INTERFACE = 0x0200;
        int ACC_ABSTRACT = 0x0400;

        /**
         * Standard JVM opcode numbers.
         */
        int ALOAD_0 = 42;
        int DUP = 89;
        int INVOKESPECIAL = 183;
        int NEW = 187;
        int ATHROW = 191;
    }

    /**
     * A part of the class file that writes itself.
     */
    public interface Write {
        void write(RawOutput out) throws IOException;
    }

    /**
     * The stream that the parts of a class file are written to.
     */
    public static class RawOutput extends DataOutputStream {
        public RawOutput(DataOutputStream out) {
            // All bytes go to the given stream; RawOutput only adds write(parts, count).
            super(out);
        }

        public void write(Write[] parts, int count) throws IOException {
            // Only the first count parts are written, in array order; with count 0 the array is
            // not touched, so it may be null.
            for (int x = 0; x < count; x++)
                parts[x].write(this);
        }
    }

    public static class Class implements Write, JavaConstants {
        public int magic;
        public int minorVersion;
        public int majorVersion;
        /**
         * One more than the slots in use: slots run from 1 to poolCount-1, and slot 0 stays empty.
         */
        public int poolCount;
        public Constant[] constantPool;
        public int accessFlags;
        public int thisClass;
        public int superClass;
        public int interfaceCount;
        /**
         * Class-constant indices, interfaceCount of them.
         */
        public int[] interfaces;
        public int fieldCount;
        public Member[] fields;
        public int methodCount;
        public Member[] methods;
        public int attributeCount;
        public Attribute[] attributes;

        /**
         * Leaves every field 0 or null. Each array must hold at least its count of entries before
         * write, and with a count of 0 it may stay null.
         */
        public Class() {
        }

        /**
         * Reads a whole class file. A stream that does not start with the class-file magic or
         * holds a constant of unknown kind gives a ToolException, one that ends early an
         * EOFException.
         */
        public Class(InputStream in) throws IOException, ToolException {
            DataInputStream d = new DataInputStream(in);
            // readInt reads four bytes big-endian, as the class file stores them.
            magic = d.readInt();
            if (magic != 0xCAFEBABE)
                throw new ToolException("not a class file, magic is 0x" +
                                        Integer.toHexString(magic));
            // Versions and counts are unsigned 16-bit values, 0 to 65535.
            minorVersion = d.readUnsignedShort();
            majorVersion = d.readUnsignedShort();
            poolCount = d.readUnsignedShort();
            // Sized poolCount so that indices from the file address the array directly; e.g.
            // poolCount 5 holds slots 1 to 4.
            constantPool = new Constant[poolCount];
            // Slot 0 is never used, and a Long or Double takes the slot after it too; both stay
            // null.
            for (int x = 1; x < poolCount; x++) {
                constantPool[x] = new Constant(d);
                // E.g. with a Long at 1, slot 2 stays null and the next constant is read into slot
                // 3.
                if (constantPool[x].tag == CONSTANT_Long ||
                    constantPool[x].tag == CONSTANT_Double)
                    x++;
            }
            accessFlags = d.readUnsignedShort();
            thisClass = d.readUnsignedShort();
            superClass = d.readUnsignedShort();
            interfaceCount = d.readUnsignedShort();
            interfaces = new int[interfaceCount];
            for (int x = 0; x < interfaceCount; x++)
                interfaces[x] = d.readUnsignedShort();
            fieldCount = d.readUnsignedShort();
            fields = new Member[fieldCount];
            for (int x = 0; x < fieldCount; x++)
                fields[x] = new Member(d);
            methodCount = d.readUnsignedShort();
            methods = new Member[methodCount];
            for (int x = 0; x < methodCount; x++)
                methods[x] = new Member(d);
            attributeCount = d.readUnsignedShort();
            // The attributes close the class file; any bytes after them are left unread.
            attributes = readAttributes(d, attributeCount);
        }

        public void write(RawOutput out) throws IOException {
            out.writeInt(magic);
            out.writeShort(minorVersion);
            out.writeShort(majorVersion);
            out.writeShort(poolCount);
            // Null slots are skipped, so the slot after a Long or Double writes nothing, which
            // matches how it was read.
            for (int x = 1; x < poolCount; x++)
                if (constantPool[x] != null)
                    constantPool[x].write(out);
            out.writeShort(accessFlags);
            out.writeShort(thisClass);
            out.writeShort(superClass);
            out.writeShort(interfaceCount);
            for (int x = 0; x < interfaceCount; x++)
                out.writeShort(interfaces[x]);
            out.writeShort(fieldCount);
            // Each Member writes its flags, indices and attributes.
            out.write(fields, fieldCount);
            out.writeShort(methodCount);
            out.write(methods, methodCount);
            out.writeShort(attributeCount);
            out.write(attributes, attributeCount);
        }

        public void output(DataOutputStream out) throws IOException {
            write(new RawOutput(out));
            // The flush makes a buffered stream underneath pass on every byte.
            out.flush();
        }

        /**
         * The class file as bytes.
         */
        public byte[] classfile() {
            // The class is written to memory and handed back as a new array.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                output(new DataOutputStream(b));
            } catch (IOException ignore) {}
            return b.toByteArray();
        }
    }

    static Attribute[] readAttributes(DataInputStream d, int count) throws IOException {
        // Attributes are read in turn; a count of 0 gives an empty array, not null.
        Attribute[] a = new Attribute[count];
        for (int x = 0; x < count; x++)
            a[x] = new Attribute(d);
        return a;
    }

    /**
     * A constant pool entry. info is a String for Utf8, the number for Integer, Float, Long and
     * Double, a Pair for the references, NameAndType, MethodHandle and the dynamic constants, and
     * the pool index as an Integer for the others.
     */
    public static class Constant implements Write, JavaConstants {
        public int tag;
        public Object info;

        public Constant() {
        }

        Constant(DataInputStream d) throws IOException, ToolException {
            // The tag byte decides how many bytes follow.
            tag = d.readUnsignedByte();
            switch (tag) {
            case CONSTANT_Utf8:
                // readUTF reads a two-byte length, then modified UTF-8, the encoding the class
                // file uses for Utf8 constants.
                info = d.readUTF();
                break;
            case CONSTANT_Integer:
                info = Integer.valueOf(d.readInt());
                break;
            case CONSTANT_Float:
                // The four bytes are the float's bit pattern; Float.intBitsToFloat turns them into
                // the value.
                info = Float.valueOf(Float.intBitsToFloat(d.readInt()));
                break;
            case CONSTANT_Long:
                info = Long.valueOf(d.readLong());
                break;
            case CONSTANT_Double:
                info = Double.valueOf(Double.longBitsToDouble(d.readLong()));
                break;
            case CONSTANT_Class:
            case CONSTANT_String:
            case CONSTANT_MethodType:
            case CONSTANT_Module:
            case CONSTANT_Package:
                // These kinds hold a single two-byte index, kept as an Integer.
                info = Integer.valueOf(d.readUnsignedShort());
                break;
            case CONSTANT_MethodHandle:
                // reference kind, then the index of the reference
                info = new Pair(d.readUnsignedByte(), d.readUnsignedShort());
                break;
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_NameAndType:
            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
                // Two indices: for a reference a class and a NameAndType, for a NameAndType a name
                // and a descriptor, and for a dynamic constant a bootstrap method index and a
                // NameAndType.
                info = new Pair(d.readUnsignedShort(), d.readUnsignedShort());
                break;
            default:
                // An unknown tag gives no length, so reading cannot go on past it.
                throw new ToolException("unknown constant pool tag " + tag);
            }
        }

        public void write(RawOutput out) throws IOException {
            out.writeByte(tag);
            switch (tag) {
            case CONSTANT_Utf8:
                // writeUTF writes the same length-prefixed modified UTF-8 that readUTF reads.
                out.writeUTF((String) info);
                break;
            case CONSTANT_Integer:
                // Cast to Number, not Integer, so a constant built by hand with any numeric info
                // still writes.
                out.writeInt(((Number) info).intValue());
                break;
            case CONSTANT_Float:
                // Raw bits, so a NaN keeps the pattern that Float.floatToRawIntBits gives.
                out.writeInt(Float.floatToRawIntBits(((Number) info).floatValue()));
                break;
            case CONSTANT_Long:
                out.writeLong(((Number) info).longValue());
                break;
            case CONSTANT_Double:
                out.writeLong(Double.doubleToRawLongBits(((Number) info).doubleValue()));
                break;
            case CONSTANT_MethodHandle:
                // A single byte for the reference kind, unlike the other pairs, whose first is a
                // two-byte index.
                out.writeByte(((Pair) info).first);
                out.writeShort(((Pair) info).second);
                break;
            default:
                // A pair writes two indices, and the single-index kinds write the one held in
                // their Integer.
                if (info instanceof Pair) {
                    out.writeShort(((Pair) info).first);
                    out.writeShort(((Pair) info).second);
                }
                else
                    out.writeShort(((Number) info).intValue());
            }
        }

        /**
         * Equal tag and equal info, so that RawFactory keeps one copy of each constant.
         */
        public boolean equals(Object other) {
            if (!(other instanceof Constant))
                return false;
            Constant c = (Constant) other;
            // The tag is compared because Class and String constants both hold an Integer index;
            // e.g. Class 5 and String 5 are not equal.
            return tag == c.tag && (info == null ? c.info == null : info.equals(c.info));
        }

        public int hashCode() {
            // Agrees with equals: equal tag and equal info give equal hashes.
            return tag * 31 + (info == null ? 0 : info.hashCode());
        }
    }

    /**
     * Two pool indices, e.g. the class and the NameAndType of a Methodref.
     */
    public static class Pair {
        public int first;
        public int second;

        public Pair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public boolean equals(Object other) {
            return other instanceof Pair &&
                first == ((Pair) other).first && second == ((Pair) other).second;
        }

        public int hashCode() {
            // For values in 0 to 65535, distinct pairs get distinct hashes; e.g. Pair(3, 5) hashes
            // to 196613.
            return first * 65536 + second;
        }
    }

    /**
     * A field or a method.
     */
    public static class Member implements Write {
        public int accessFlags;
        public int nameIndex;
        public int descriptorIndex;
        public int attributeCount;
        public Attribute[] attributes;

        public Member(int accessFlags, int nameIndex, int descriptorIndex,
                      Attribute[] attributes) {
            this.accessFlags = accessFlags;
            this.nameIndex = nameIndex;
            this.descriptorIndex = descriptorIndex;
            // attributes must not be null; an empty array gives an attributeCount of 0.
            this.attributeCount = attributes.length;
            this.attributes = attributes;
        }

        Member(DataInputStream d) throws IOException {
            accessFlags = d.readUnsignedShort();
            nameIndex = d.readUnsignedShort();
            descriptorIndex = d.readUnsignedShort();
            attributeCount = d.readUnsignedShort();
            // The attributes follow their count in the stream.
            attributes = readAttributes(d, attributeCount);
        }

        public void write(RawOutput out) throws IOException {
            out.writeShort(accessFlags);
            out.writeShort(nameIndex);
            out.writeShort(descriptorIndex);
            out.writeShort(attributeCount);
            out.write(attributes, attributeCount);
        }
    }

    /**
     * An attribute: the pool index of its name and its bytes.
     */
    public static class Attribute implements Write {
        public int nameIndex;
        public byte[] info;

        public Attribute(int nameIndex, byte[] info) {
            this.nameIndex = nameIndex;
            this.info = info;
        }

        Attribute(DataInputStream d) throws IOException {
            nameIndex = d.readUnsignedShort();
            // The four-byte length comes first; readFully throws EOFException if the stream ends
            // before that many bytes.
            info = new byte[d.readInt()];
            d.readFully(info);
        }

        public void write(RawOutput out) throws IOException {
            out.writeShort(nameIndex);
            // The length is always taken from info.length, so replacing info keeps the written
            // length right.
            out.writeInt(info.length);
            out.write(info);
        }
    }

    /**
     * The body of a Code attribute. exceptionTable holds start, end, handler and catch type of
     * each handler in turn; it and attributes may be null for none.
     */
    public static class Code implements Write {
        public int maxStack;
        public int maxLocals;
        public byte[] code;
        public int[] exceptionTable;
        public Attribute[] attributes;

        public Code(int maxStack, int maxLocals, byte[] code,
                    int[] exceptionTable, Attribute[] attributes) {
            this.maxStack = maxStack;
            this.maxLocals = maxLocals;
            this.code = code;
            this.exceptionTable = exceptionTable;
            this.attributes = attributes;
        }

        public void write(RawOutput out) throws IOException {
            // Writes no name index or length; those belong to the enclosing attribute.
            out.writeShort(maxStack);
            out.writeShort(maxLocals);
            // The code length takes four bytes, unlike the two-byte counts around it.
            out.writeInt(code.length);
            out.write(code);
            // Four ints per handler, so the handler count is the length divided by four; e.g. 8
            // entries give 2 handlers.
            int tableLength = (exceptionTable == null) ? 0 : exceptionTable.length;
            out.writeShort(tableLength / 4);
            for (int x = 0; x < tableLength; x++)
                out.writeShort(exceptionTable[x]);
            // Null attributes write a count of 0, and out.write then touches nothing.
            int attributeCount = (attributes == null) ? 0 : attributes.length;
            out.writeShort(attributeCount);
            out.write(attributes, attributeCount);
        }
    }

    /**
     * Something that prints itself, under a label, on a FmtOutput.
     */
    public interface Fmt {
        void output(String label, FmtOutput fout);
    }

    /**
     * Indented, labelled lines for a readable dump.
     */
    public static class FmtOutput {
        PrintStream out;
        /**
         * Grows by two spaces with each push and is put before every line.
         */
        String indent = "";

        public FmtOutput(PrintStream out) {
            this.out = out;
        }

        public void out(String line) {
            out.println(indent + line);
        }

        public void out(String label, String value) {
            out(label + ": " + value);
        }

        public void out(String label, Fmt value) {
            // A null value prints "label: not found" instead of calling output.
            if (value == null)
                out(label, "not found");
            else
                value.output(label, this);
        }

        public void push() {
            indent = indent + "  ";
        }

        public void pop() {
            // Each pop must follow a push; on an empty indent substring(2) throws.
            indent = indent.substring(2);
        }
    }
}
