/*
 * Turns the indices of a parsed Raw.Class into names and descriptors. The constructor checks once
 * that this_class resolves, then builds the Class view. Every name lookup goes through the one
 * ConstantPool, which reads raw.constantPool with a range check, so a bad index gives null or 0
 * instead of throwing. Callers must test results for null. The inner classes are not static, so
 * each view belongs to one Dig and its Raw.Class. Members and Attributes keep the array and count
 * they were built with, while names are resolved again on each call.
 */
package oracle.aurora.util.classfile;

import java.lang.reflect.Modifier;

import oracle.aurora.util.tools.ToolException;

/**
 * Navigable view over a Raw.Class: names and descriptors instead of constant pool indices. The
 * views read the Raw.Class as it is at each call. Class names are given as the class file holds
 * them, with slashes, except Class.getName, which gives the dotted Java name.
 */
public class Dig implements Raw.JavaConstants {
    /**
     * The parsed class that every view reads; no view keeps its own copy of a name, so edits to
     * its constant pool show up in later lookups.
     */
    Raw.Class raw;
    /**
     * One ConstantPool per Dig, shared by all views; it holds no state beyond the enclosing Dig's
     * raw.
     */
    ConstantPool pool;
    Class clazz;

    /**
     * Fails when the class does not name itself through a Class constant.
     */
    public Dig(Raw.Class raw) throws ToolException {
        this.raw = raw;
        // The pool must exist before the check, since getClass reads through it; a this_class of 0
        // or past the pool end also fails here, as get answers null for it.
        pool = new ConstantPool();
        if (pool.getClass(raw.thisClass) == null)
            throw new ToolException("bad class file: this_class " + raw.thisClass +
                                    " is not a class constant");
        // Made last, so a Class view exists only once this_class is known to resolve to a name.
        clazz = new Class();
    }

    public Raw.Class getRaw() {
        return raw;
    }

    public Class getClazz() {
        return clazz;
    }

    public class Class {
        Class() {
        }

        public Raw.Class getRaw() {
            return raw;
        }

        public String getSlashName() {
            return pool.getClass(raw.thisClass);
        }

        public String getName() {
            // For example java/lang/String becomes java.lang.String.
            return getSlashName().replace('/', '.');
        }

        /**
         * The slash name of the super class, null for a class without one (java/lang/Object).
         */
        public String getSuperClass() {
            // A superClass of 0 falls outside get's range of 1 to poolCount-1, so the result is
            // null.
            return pool.getClass(raw.superClass);
        }

        public String getSlashSuperClass() {
            return getSuperClass();
        }

        /**
         * The access flags as Java modifiers, without ACC_SUPER.
         */
        public int getModifiers() {
            // ACC_SUPER shares bit 0x0020 with Modifier.SYNCHRONIZED, so leaving it in would make
            // Modifier.toString report the class as synchronized; e.g. flags 0x0021 give 0x0001,
            // public.
            return raw.accessFlags & ~ACC_SUPER;
        }

        public boolean is(int flag) {
            // True when any bit of flag is set, so is(ACC_PUBLIC | ACC_ABSTRACT) holds for a class
            // that has either one.
            return (raw.accessFlags & flag) != 0;
        }

        public ConstantPool getConstants() {
            return pool;
        }

        public int getInterfaceCount() {
            return raw.interfaceCount;
        }

        public String getInterface(int x) {
            // x must lie in 0 to getInterfaceCount()-1, or the array index throws.
            return pool.getClass(raw.interfaces[x]);
        }

        public Methods getMethods() {
            // A new view on each call; it takes raw.methods and raw.methodCount as they are at
            // this moment.
            return new Methods();
        }

        public Fields getFields() {
            return new Fields();
        }

        public Attributes getAttributes() {
            // Takes the class-level attribute array and count as they are now.
            return new Attributes(raw.attributes, raw.attributeCount);
        }
    }

    /**
     * Indices out of range and the unused slots answer type 0 and null names.
     */
    public class ConstantPool implements Raw.JavaConstants {
        ConstantPool() {
        }

        public int size() {
            return raw.poolCount;
        }

        Raw.Constant get(int x) {
            // Slot 0 and any index at or past poolCount give null; the slot after a Long or Double
            // is null in the array, so it gives null too.
            return (x > 0 && x < raw.poolCount) ? raw.constantPool[x] : null;
        }

        public int getConstantType(int x) {
            Raw.Constant c = get(x);
            return c == null ? 0 : c.tag;
        }

        String utf8(int x) {
            Raw.Constant c = get(x);
            // Null unless the constant is a Utf8, so an index of the wrong kind never yields a
            // String.
            return (c != null && c.tag == CONSTANT_Utf8) ? (String) c.info : null;
        }

        Raw.Pair pair(int x) {
            Raw.Constant c = get(x);
            return (c != null && c.info instanceof Raw.Pair) ? (Raw.Pair) c.info : null;
        }

        int index(int x) {
            Raw.Constant c = get(x);
            // Integer constants also keep an Integer, so the result is only an index once the tag
            // has been checked, as getClass and toString do.
            return (c != null && c.info instanceof Integer) ? ((Integer) c.info).intValue() : 0;
        }

        /**
         * The name of a Class constant: a slash name, or an array descriptor.
         */
        public String getClass(int x) {
            // Two steps: the Class constant's index, then the Utf8 it points at; e.g. a Class at 7
            // holding 12, where 12 is Utf8 java/lang/Object, gives java/lang/Object.
            return getConstantType(x) == CONSTANT_Class ? utf8(index(x)) : null;
        }

        /**
         * The first index of a reference: its class.
         */
        public int getFirst(int x) {
            Raw.Pair p = pair(x);
            return p == null ? 0 : p.first;
        }

        public String getDeclaringClass(int x) {
            return getClass(getFirst(x));
        }

        public String getNameOfRef(int x) {
            Raw.Pair p = pair(x);
            // The second index of a reference is its NameAndType, whose first index is the name
            // and second the descriptor.
            Raw.Pair nameAndType = (p == null) ? null : pair(p.second);
            return nameAndType == null ? null : utf8(nameAndType.first);
        }

        public String getDescriptorOfRef(int x) {
            Raw.Pair p = pair(x);
            Raw.Pair nameAndType = (p == null) ? null : pair(p.second);
            return nameAndType == null ? null : utf8(nameAndType.second);
        }

        /**
         * A readable form of the constant, e.g. "Methodref java/lang/Object.<init>:()V".
         */
        public String toString(int x) {
            Raw.Constant c = get(x);
            if (c == null)
                return "unused";
            // Fetched once before the switch for the pair-shaped tags; it is null for the other
            // kinds, which never use it.
            Raw.Pair p = pair(x);
            String value;
            switch (c.tag) {
            case CONSTANT_Utf8:
                value = "Utf8 " + c.info;
                break;
            case CONSTANT_Integer:
                value = "Integer " + c.info;
                break;
            case CONSTANT_Float:
                value = "Float " + c.info;
                break;
            case CONSTANT_Long:
                value = "Long " + c.info;
                break;
            case CONSTANT_Double:
                value = "Double " + c.info;
                break;
            case CONSTANT_Class:
                value = "Class " + getClass(x);
                break;
            case CONSTANT_String:
                value = "String " + utf8(index(x));
                break;
            case CONSTANT_MethodType:
                value = "MethodType " + utf8(index(x));
                break;
            case CONSTANT_Module:
                value = "Module " + utf8(index(x));
                break;
            case CONSTANT_Package:
                value = "Package " + utf8(index(x));
                break;
            case CONSTANT_Fieldref:
                value = "Fieldref " + getDeclaringClass(x) + "." + getNameOfRef(x) + ":" +
                    getDescriptorOfRef(x);
                break;
            case CONSTANT_Methodref:
                value = "Methodref " + getDeclaringClass(x) + "." + getNameOfRef(x) + ":" +
                    getDescriptorOfRef(x);
                break;
            case CONSTANT_InterfaceMethodref:
                value = "InterfaceMethodref " + getDeclaringClass(x) + "." + getNameOfRef(x) +
                    ":" + getDescriptorOfRef(x);
                break;
            case CONSTANT_NameAndType:
                // Here the pair is the NameAndType itself, not a reference to one.
                value = "NameAndType " + utf8(p.first) + ":" + utf8(p.second);
                break;
            case CONSTANT_MethodHandle:
                // The pair holds the reference kind and the index of the referenced constant,
                // which is printed through a recursive call.
                value = "MethodHandle kind " + p.first + " " + toString(p.second);
                break;
            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
                // first is an index into the bootstrap methods attribute and is printed as a plain
                // number; second is a NameAndType, read through getNameOfRef.
                value = (c.tag == CONSTANT_Dynamic ? "Dynamic" : "InvokeDynamic") +
                    " bootstrap " + p.first + " " + getNameOfRef(x) + ":" +
                    getDescriptorOfRef(x);
                break;
            default:
                // A tag with no case above is shown as its number.
                value = "tag " + c.tag;
            }
            return value;
        }
    }

    /**
     * The fields or the methods of the class.
     */
    public class Members {
        Raw.Member[] members;
        int count;
        /**
         * Passed to each Member made by get, as isConstructor depends on it.
         */
        boolean methods;

        Members(Raw.Member[] members, int count, boolean methods) {
            this.members = members;
            this.count = count;
            this.methods = methods;
        }

        public int count() {
            return count;
        }

        public Member get(int x) {
            // A new wrapper on each call; x must lie in 0 to count-1.
            return new Member(members[x], methods);
        }

        /**
         * @return the member of that name and descriptor, or null
         */
        public Member lookup(String name, String descriptor) {
            for (int x = 0; x < count; x++) {
                Member m = get(x);
                // Both parts must match, as overloads share a name; e.g. lookup("<init>", "()V")
                // finds the constructor without arguments.
                if (m.getName().equals(name) && m.getDescriptor().equals(descriptor))
                    return m;
            }
            return null;
        }
    }

    public class Methods extends Members {
        Methods() {
            super(raw.methods, raw.methodCount, true);
        }
    }

    public class Fields extends Members {
        Fields() {
            super(raw.fields, raw.fieldCount, false);
        }
    }

    public class Member {
        Raw.Member member;
        boolean method;

        Member(Raw.Member member, boolean method) {
            this.member = member;
            this.method = method;
        }

        public String getName() {
            return pool.utf8(member.nameIndex);
        }

        public String getDescriptor() {
            return pool.utf8(member.descriptorIndex);
        }

        public int getModifiers() {
            // The raw access flags; the Modifier tests below use the same bit values, e.g.
            // ACC_STATIC 0x0008 equals Modifier.STATIC.
            return member.accessFlags;
        }

        public Attributes getAttributes() {
            return new Attributes(member.attributes, member.attributeCount);
        }

        public boolean isMethod() {
            return method;
        }

        public boolean isConstructor() {
            // A field named <init> is never taken as a constructor.
            return method && "<init>".equals(getName());
        }

        public boolean isAbstract() {
            return Modifier.isAbstract(member.accessFlags);
        }

        public boolean isNative() {
            return Modifier.isNative(member.accessFlags);
        }

        public boolean isProtected() {
            return Modifier.isProtected(member.accessFlags);
        }

        public boolean isStatic() {
            return Modifier.isStatic(member.accessFlags);
        }
    }

    public class Attributes implements Raw.Fmt {
        Raw.Attribute[] attributes;
        int count;

        Attributes(Raw.Attribute[] attributes, int count) {
            this.attributes = attributes;
            this.count = count;
        }

        /**
         * @return the first attribute of that name, or null
         */
        public Attribute get(String name) {
            // Names are compared through the pool, so an attribute whose name index is not a Utf8
            // never matches.
            for (int x = 0; x < count; x++)
                if (name.equals(pool.utf8(attributes[x].nameIndex)))
                    return new Attribute(attributes[x]);
            return null;
        }

        public void output(String label, Raw.FmtOutput fout) {
            fout.out(label);
            fout.push();
            for (int x = 0; x < count; x++)
                fout.out("attribute " + x, pool.utf8(attributes[x].nameIndex) + ", " +
                         attributes[x].info.length + " bytes");
            // Restores the indent that push raised, so later lines are not shifted.
            fout.pop();
        }
    }

    public class Attribute {
        Raw.Attribute attribute;

        Attribute(Raw.Attribute attribute) {
            this.attribute = attribute;
        }

        public String getName() {
            return pool.utf8(attribute.nameIndex);
        }

        public byte[] getInfo() {
            // The stored array itself; writing to it changes the Raw.Attribute.
            return attribute.info;
        }
    }
}
