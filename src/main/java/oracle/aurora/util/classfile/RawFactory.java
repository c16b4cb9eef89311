/*
 * Builds a Raw.Class in memory for a caller that feeds it pieces one at a time. The constructor
 * fills the header fields and starts a constant pool whose slot 0 holds null. The add,
 * addConstant, setThis, setSuper, addField and addMethod calls then grow the pool, member and
 * attribute vectors, and each returns the index it used. toRaw copies the vectors into the arrays
 * and counts of the same Raw.Class, so it belongs after the last addition. Pool entries are reused
 * when Raw.Constant.equals finds a match.
 */
package oracle.aurora.util.classfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RawFactory implements Raw.JavaConstants {

    /**
     * The one Raw.Class that setThis, setSuper and setAccess write into at once and that toRaw
     * returns; its arrays are filled only by toRaw.
     */
    Raw.Class raw;
    /**
     * Pool entries in index order: element 0 is the null placeholder, and a null also follows
     * every Long or Double entry.
     */
    private Vector constants;
    private Vector interfaces;
    private Vector fields;
    private Vector methods;
    private Vector attributes;

    public RawFactory () {
        raw = new Raw.Class();
        raw.magic = 0xCAFEBABE;
        raw.majorVersion = 45;
        raw.minorVersion = 3;
        raw.accessFlags = 0;

        constants = new Vector();
        // Reserves index 0, so the first real constant gets index 1.
        constants.addElement(null);
        interfaces = new Vector();
        fields = new Vector();
        methods = new Vector();
        attributes = new Vector();
    }

    /**
     * poolCount counts the placeholder and padding nulls: a pool holding one Utf8 and one Long has
     * size 1 + 1 + 2 = 4. Calling this again rebuilds every array from the current vectors and
     * returns the same object.
     */
    public Raw.Class toRaw() {
        raw.poolCount = constants.size();
        raw.constantPool = new Raw.Constant[raw.poolCount];
        toArray(constants, raw.constantPool);

        raw.interfaceCount = interfaces.size();
        raw.interfaces = toIntArray(interfaces);

        raw.fieldCount = fields.size();
        raw.fields = new Raw.Member[raw.fieldCount];
        toArray(fields, raw.fields);

        raw.methodCount = methods.size();
        raw.methods = new Raw.Member[raw.methodCount];
        toArray(methods, raw.methods);

        raw.attributeCount = attributes.size();
        raw.attributes = new Raw.Attribute[raw.attributeCount];
        toArray(attributes, raw.attributes);
        return raw;
    }

    /**
     * Each element must be a Number, or the cast throws ClassCastException.
     */
    int[] toIntArray(Vector v) {
        int[] a = new int[v.size()];
        for (int x = 0; x < a.length; x++)
            a[x] = ((Number) v.get(x)).intValue();
        return a;
    }

    /**
     * Copies into the caller's array, which must hold at least v.size() slots, and returns that
     * same array.
     */
    Object[] toArray(Vector v, Object[] a) {
        for (int x = 0; x < v.size(); x++)
            a[x] = v.elementAt(x);
        return a;
    }

    /**
     * Searches with equals and returns -1 when nothing matches.
     */
    int get(Raw.Constant constant) {
        return constants.indexOf(constant);
    }

    /**
     * On an empty pool, adding a Long returns 1 and pads slot 2, so the next new constant gets 3;
     * adding an equal constant again returns 1 and grows nothing.
     */
    public int add(Raw.Constant constant) {
        int x = get(constant);
        if (x < 0) {
            x = constants.size();
            constants.addElement(constant);
            // A Long or Double takes two pool indexes, and the padding null keeps later indexes in
            // step with that.
            if (constant.tag == CONSTANT_Long || constant.tag == CONSTANT_Double)
                constants.addElement(null);
        }
        return x;
    }

    /**
     * For Class and String tags, constant() puts the Utf8 name into the pool first, so it gets a
     * lower index than the constant that refers to it.
     */
    public int addConstant(int tag, String value) {
        return add(constant(tag, value));
    }

    /**
     * Both operands go into the pool before the pair constant itself.
     */
    public int addConstantPair(int tag, Raw.Constant val1,
        Raw.Constant val2) {
        return add(constant(tag, val1, val2));
    }

    /**
     * On a fresh pool the name Utf8 takes index 1 and the Class constant index 2, so thisClass
     * becomes 2.
     */
    public int setThis(String name) {
        raw.thisClass = add(constant(CONSTANT_Class, name));
        return raw.thisClass;
    }

    public int setSuper(String name) {
        raw.superClass = add(constant(CONSTANT_Class, name));
        return raw.superClass;
    }

    public void setAccess(int accessFlags) {
        raw.accessFlags = accessFlags;
    }

    /**
     * Returns the member's position in the vector; members are never merged, so adding the same
     * one twice gives two entries.
     */
    public int addMember(Raw.Member m, Vector v) {
        int x = v.size();
        v.addElement(m);
        return x;
    }

    public int addField(Raw.Member field) {
        return addMember(field, fields);
    }

    public int addMethod(Raw.Member method) {
        return addMember(method, methods);
    }

    /**
     * Builds the method's attributes with the serialized code first and then the given ones, and
     * adds the "Code" name to the pool before the method's name and descriptor.
     */
    public void addMethod(int accessFlags, String name,
            String descriptor, Raw.Code code, Raw.Attribute[] attributes) {

        // Two extra attributes plus code give attLen 3; with no code and a null array the method
        // gets an empty attribute array.
        int attLen = (attributes==null) ? 0 : attributes.length;
        if (code != null) {
            attLen += 1;
        }
        Raw.Attribute[] att = new Raw.Attribute[attLen];
        int xNextAtt = 0;

        if (code != null) {
            int codeIndex = add(constant(CONSTANT_Utf8, "Code"));
            byte[] codeBytes = toBytes(code);
            Raw.Attribute codeAttribute
                = new Raw.Attribute(codeIndex, codeBytes);
            att[0] = codeAttribute;
            xNextAtt = 1;
        }

        if (attributes != null)
            System.arraycopy(attributes, 0, att, xNextAtt, attributes.length);

        // Arguments are evaluated left to right, so the name Utf8 enters the pool before the
        // descriptor Utf8.
        Raw.Member method = new Raw.Member(
            accessFlags,
            add(constant(CONSTANT_Utf8, name)),
            add(constant(CONSTANT_Utf8, descriptor)),
            att);
        addMethod(method);
    }

    /**
     * Class-level attributes are appended as given, with no merging of duplicates.
     */
    public void add(Raw.Attribute a) {
        attributes.addElement(a);
    }

    /**
     * Numeric tags parse the text with valueOf, which throws NumberFormatException on bad text.
     * Class and String put their Utf8 name into the pool at once, so building the constant changes
     * the pool even if the result is never passed to add. Ref and NameAndType tags get null info;
     * operands for those go through the pair form.
     */
    public Raw.Constant constant(int tag, String info) {
        Raw.Constant c = new Raw.Constant();
        c.tag = tag;
        switch (tag) {
        case CONSTANT_Utf8:
            c.info = info;
            break;
        case CONSTANT_Integer:
            c.info = Integer.valueOf(info);
            break;
        case CONSTANT_Float:
            c.info = Float.valueOf(info);
            break;
        case CONSTANT_Long:
            c.info = Long.valueOf(info);
            break;
        case CONSTANT_Double:
            c.info = Double.valueOf(info);
            break;
        case CONSTANT_Class:
        case CONSTANT_String:
            c.info = new Integer(add(constant(CONSTANT_Utf8, info)));
            break;
        case CONSTANT_Fieldref:
        case CONSTANT_Methodref:
        case CONSTANT_InterfaceMethodref:
        case CONSTANT_NameAndType:
            c.info = null;
            break;
        }
        return c;
    }

    /**
     * Class and String treat the number as an existing pool index and add nothing; Utf8 is not
     * handled here and keeps the info the new Raw.Constant starts with.
     */
    public Raw.Constant constant(int tag, Number info) {
        Raw.Constant c = new Raw.Constant();
        c.tag = tag;
        switch (tag) {
        case CONSTANT_Integer:
            c.info = new Integer(info.intValue());
            break;
        case CONSTANT_Float:
            c.info = new Float(info.floatValue());
            break;
        case CONSTANT_Long:
            c.info = new Long(info.longValue());
            break;
        case CONSTANT_Double:
            c.info = new Double(info.doubleValue());
            break;
        case CONSTANT_Class:
        case CONSTANT_String:
            c.info = new Integer(info.intValue());
            break;
        case CONSTANT_Fieldref:
        case CONSTANT_Methodref:
        case CONSTANT_InterfaceMethodref:
        case CONSTANT_NameAndType:
            c.info = null;
            break;
        }
        return c;
    }

    /**
     * Only the ref and NameAndType tags use the operands: each is added to the pool (val1 first)
     * and their indexes are stored in a Raw.Pair. Every other listed tag gets null info.
     */
    public Raw.Constant constant(int tag,
        Raw.Constant val1, Raw.Constant val2) {
        Raw.Constant c = new Raw.Constant();
        c.tag = tag;
        switch (tag) {
        case CONSTANT_Utf8:
        case CONSTANT_Integer:
        case CONSTANT_Float:
        case CONSTANT_Long:
        case CONSTANT_Double:
        case CONSTANT_Class:
        case CONSTANT_String:
            c.info = null;
            break;

        case CONSTANT_Fieldref:
        case CONSTANT_Methodref:
        case CONSTANT_InterfaceMethodref:
        case CONSTANT_NameAndType:
            c.info = new Raw.Pair(
                add(val1),
                add(val2)
            );
            break;
        }
        return c;
    }

    /**
     * flush moves everything written into the byte array before it is read. An IOException from
     * the writer is swallowed, and the bytes written before it are returned.
     */
    byte[] toBytes (Raw.Write w) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        Raw.RawOutput r = new Raw.RawOutput(d);
        try {
            w.write(r);
            d.flush();
        } catch (IOException ignore){}
        return b.toByteArray();
    }
}
