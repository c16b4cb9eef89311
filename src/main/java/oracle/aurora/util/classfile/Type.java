/*
 * Describes a type read from a class-file descriptor: a primitive, a class resolved to a Lnkd, a
 * class whose name could not be resolved, an array, a method signature, or an error placeholder.
 * The base class answers false, null or 0 to every query, and each nested subclass overrides only
 * the queries that fit its kind. Callers inspect a type through these queries and through
 * declaration, which renders source-like text. Equality is by value, so two types built separately
 * from the same descriptor compare equal.
 */
package oracle.aurora.util.classfile;

import oracle.aurora.util.tools.ToolException;

public abstract class Type {
    /**
     * Descriptor-style tag: 'L' for classes, '[' arrays, '(' methods, '0' errors, and a primitive
     * letter such as 'I' otherwise.
     */
    protected char kind;

    Type(char kind) {
        this.kind = kind;
    }

    public char getKind() {
        return kind;
    }

    /**
     * Maps the tag to a small integer, for example 'I' to 4 and '[' to 9; '0' and any unknown tag
     * both give 13, and an unknown tag also prints a message to standard output.
     */
    public int getTypeCode() {
        int t;
        switch (kind) {
            case '(':   t = 12; break;
            case '0':   t = 13; break;
            case 'B':   t = 1;  break;
            case 'C':   t = 2;  break;
            case 'D':   t = 7;  break;
            case 'F':   t = 6;  break;
            case 'I':   t = 4;  break;
            case 'J':   t = 5;  break;
            case 'L':   t = 10; break;
            case 'S':   t = 3;  break;
            case 'V':   t = 11; break;
            case 'Z':   t = 0;  break;
            case '[':   t = 9;  break;

            default:
                t = 13;
                System.out.println("error typecode " + kind);
                break;
        }
        return t;
    }

    public boolean isSimple() {
        return isPrimitive() || isClass();
    }

    public boolean isPrimitive() {
        return false;
    }

    /**
     * True only for a primitive of exactly that letter, e.g. isPrimitive('J') for long.
     */
    public boolean isPrimitive(char c) {
        return isPrimitive() && kind == c;
    }

    /**
     * Derived from dim(), so a subclass reports an array by returning a nonzero dimension.
     */
    public boolean isArray() {
        return dim() != 0;
    }

    public boolean isClass() {
        return false;
    }

    public boolean isUnboundClass() {
        return false;
    }

    public boolean isObject() {
        return isArray() || isClass() || isUnboundClass();
    }

    public boolean isMethod()  {
        return false;
    }

    public boolean isError() {
        return false;
    }

    public Lnkd[] interfaces() {
        return null;
    }

    public Lnkd superClass() {
        return null;
    }

    public Lnkd lnkd() {
        return null;
    }

    public Type elem() {
        return null;
    }

    public int dim() {
        return 0;
    }

    public LinkageError error() {
        return null;
    }

    public Type returnType() {
        return null;
    }

    public Type[] params() {
        return null;
    }

    public String getClassName() {
        return null;
    }

    public abstract int hashCode();
    public abstract boolean equals(Object other);

    public String declaration() {
        return declaration("");
    }

    /**
     * A null name is treated as empty. Class names get '/' replaced by '.', and arrays print the
     * element type and then one "[]" per dimension, so an int array of dimension 2 named "a" gives
     * "int[][] a". Method overrides this with its own format.
     */
    public String declaration(String name) {
        if (name == null) name = "";
        String decl;
        if (isClass() | isUnboundClass()) {
            decl = getClassName().replace('/', '.') + " " + name;
        }
        else if (isArray()) {
            StringBuffer e = new StringBuffer(elem().declaration());
            for (int x = 0; x < dim(); x++)
                e.append("[]");
            e.append(' ').append(name);
            decl = e.toString();
        }
        else {
            decl = toString() + " " + name;
        }
        return decl;
    }

    public abstract String toString();

    public Type[] getArgumentTypes() {
        return params();
    }

    public Type getElementType() {
        return elem();
    }

    public Type getReturnType() {
        return returnType();
    }

    /**
     * A class found by the finder. interfaces, superClass and getClassName go through
     * linked.getClazz(); when that throws ToolException they return null, null and "<UNKNOWN>".
     */
    static class User extends Type {
        Lnkd linked;

        User(Lnkd linked) {
            super('L');
            this.linked = linked;
        }

        public boolean isClass() {
            return true;
        }

        public Lnkd lnkd() {
            return linked;
        }

        public Lnkd[] interfaces() {
            try {
                return linked.getClazz().getInterfaces();
            }
            catch (ToolException ex) {
                return null;
            }
        }

        public Lnkd superClass() {
            try {
                return linked.getClazz().getSuperClass();
            }
            catch (ToolException ex) {
                return null;
            }
        }

        /**
         * Hash and equality come from the Lnkd, so two User types are equal exactly when their
         * Lnkd objects are equal.
         */
        public int hashCode() {
            return linked.hashCode();
        }

        public boolean equals(Object other) {
            return   other instanceof Type.User &&
                linked.equals(((Type.User) other).linked);
        }

        public String getClassName() {
            try {
                return linked.getClazz().getName();
            }
            catch (ToolException ex) {
                return "<UNKNOWN>";
            }
        }

        /**
         * When the class cannot be loaded, the text includes the exception in place of a name.
         */
        public String toString() {
            try {
                return linked.getClazz().getName();
            }
            catch (ToolException ex) {
                return "Bad Class(" + ex.toString() + ")";
            }
        }
    }

    /**
     * A class name the finder could not resolve. It counts as an error type, and its
     * NoClassDefFoundError is created once in the constructor. Equality and hash use the name
     * alone.
     */
    static class UnboundUser extends Type {
        String name;
        LinkageError error_;

        UnboundUser(String name) {
            super('L');
            this.name = name;
            error_ = new NoClassDefFoundError(name);
        }

        public boolean isUnboundClass() {
            return true;
        }

        public boolean isError() {
            return true;
        }

        public LinkageError error() {
            return error_;
        }

        public String getClassName() {
            return name;
        }

        public int hashCode() {
            return name.hashCode();
        }

        public boolean equals(Object other) {
            return other instanceof Type.UnboundUser &&
                name.equals(((Type.UnboundUser) other).name);
        }

        public String toString() {
            return "Unbound class(" + name + ")";
        }
    }

    /**
     * Holds the innermost element type and the total dimension count.
     */
    static class Array extends Type {
        int _dim;
        Type _elem;
        TypeFactory factory;

        Array(int dim, Type elem, TypeFactory factory) {
            super('[');
            this.factory = factory;
            // Nested arrays are flattened: wrapping an Array of dimension 2 over int with
            // dimension 1 gives dimension 3 over int, so elem() is never an Array.
            if (elem instanceof Type.Array) {
                _dim = elem.dim() + dim;
                _elem = elem.elem();
            }
            else {
                _dim = dim;
                _elem = elem;
            }
        }

        public boolean isArray() {
            return true;
        }

        public Type elem() {
            return _elem;
        }

        public int dim() {
            return _dim;
        }

        /**
         * superClass and interfaces come from the factory's cache, so all arrays built by one
         * factory share the same answers.
         */
        public Lnkd superClass() {
            return factory.arraySuper();
        }

        public Lnkd[] interfaces() {
            return factory.arrayInterfaces();
        }

        /**
         * Element hash times dim + 1: an element hashing to 5 with dimension 2 gives 15.
         */
        public int hashCode() {
            return _elem.hashCode() * (_dim + 1);
        }

        public boolean equals(Object other) {
            boolean eq = false;
            if (other instanceof Type.Array) {
                Type.Array oArray = (Type.Array) other;
                eq = (dim() == oArray.dim()) &&
                        (elem().equals(oArray.elem()));
            }
            return eq;
        }

        public String toString() {
            StringBuffer brackets = new StringBuffer();
            for (int x = 0; x < dim(); x++)
                brackets.append("[]");
            // An int array of dimension 2 prints as "int[][]".
            return elem().toString() + brackets;
        }
    }

    /**
     * Hash is the tag's char code, and equality compares only the tag.
     */
    static class Primitive extends Type {
        Primitive(char kind) {
            super(kind);
        }

        public boolean isPrimitive() {
            return true;
        }

        public int hashCode() {
            return kind;
        }

        public boolean equals(Object other) {
            return other instanceof Type.Primitive &&
                kind == ((Type.Primitive) other).kind;
        }

        public String toString() {
            String t;
            switch (kind) {
                case 'V':   t = "void";     break;
                case 'I':   t = "int";      break;
                case 'J':   t = "long";     break;
                case 'F':   t = "float";    break;
                case 'D':   t = "double";   break;
                case 'Z':   t = "boolean";  break;
                case 'C':   t = "char";     break;
                case 'S':   t = "short";    break;
                case 'B':   t = "byte";     break;
                default:
                    // An unrecognised tag prints as "kind-" plus the tag, e.g. "kind-X".
                    t = "kind-" + kind;
                    break;
            }
            return t;
        }
    }

    /**
     * A method signature holding its parameter types and its return type.
     */
    static class Method extends Type {
        Type _returnType;
        Type _params[];

        Method(Type params[], Type returnType) {
            super('(');
            _returnType = returnType;
            _params = params;
        }

        public boolean isMethod() {
            return true;
        }

        public Type returnType() {
            return _returnType;
        }

        public Type[] params() {
            return _params;
        }

        /**
         * Sums the parameter hashes, so a method with no parameters hashes to 0; the return type
         * is not used.
         */
        public int hashCode() {
            int h = 0;
            for (int xParam = 0; xParam < _params.length; xParam++)
                h += _params[xParam].hashCode();
            return h;
        }

        /**
         * Compares parameter count and then each parameter in order, stopping at the first
         * mismatch; the return type is not compared.
         */
        public boolean equals(Object other) {
            boolean eq = false;
            if (!(other instanceof Type.Method))
                return false;
            Type oParams[] = ((Type.Method) other).params();
            eq = _params.length == oParams.length;
            for (int xParam = 0;
                 xParam < _params.length && eq;
                 xParam++)
                eq = _params[xParam].equals(oParams[xParam]);
            return eq;
        }

        /**
         * Writes return type, name and comma-separated parameters, e.g. "void m(int, long)" for
         * two primitive parameters.
         */
        public String declaration(String name) {
            if (name == null) name = "";
            StringBuffer t = new StringBuffer();
            t.append(returnType().toString());
            t.append(' ');
            t.append(name);
            t.append('(');
            Type[] params = params();
            for (int xParam = 0; xParam < params.length; xParam++) {
                t.append(params[xParam].toString());
                if (xParam != params.length - 1)
                    t.append(", ");
            }
            t.append(')');
            return t.toString();
        }

        public String toString() {
            return declaration("");
        }
    }

    /**
     * Carries the LinkageError that explains why no proper type could be built; the tag is '0'.
     */
    static class TypeError extends Type {
        LinkageError error_;

        TypeError(LinkageError error) {
            super('0');
            error_ = error;
        }

        public LinkageError error() {
            return error_;
        }

        public boolean isError() {
            return true;
        }

        /**
         * Every instance gets the same constant hash, which fits equals treating all instances as
         * equal.
         */
        public int hashCode() {
            return  ("Error").hashCode();
        }

        /**
         * This is true for any TypeError instance.
         */
        public boolean equals(Object other) {
            return other instanceof Type.TypeError;
        }

        public String toString() {
            return "TYPE_ERROR";
        }
    }
}
