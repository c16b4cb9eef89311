/*
 * Turns descriptor strings into Type objects and resolves class names through a Lnkd.Finder. A
 * name the finder cannot resolve becomes an UnboundUser, and a descriptor that fails to parse
 * becomes a TypeError holding a ClassFormatError. The factory also caches the superclass and
 * interfaces shared by every array type it creates, looked up through the same finder. main is a
 * command-line probe that prints the queries for one descriptor.
 */
package oracle.aurora.util.classfile;

import oracle.aurora.notinserver.FileLnkdFinder;

public class TypeFactory {
    /**
     * Used for every class lookup, including the cached array superclass and interfaces.
     */
    Lnkd.Finder finder;
    Type _errorType;

    public TypeFactory(Lnkd.Finder finder) {
        this.finder = finder;
    }

    public TypeFactory() {
        finder = Lnkd.nullFinder();
    }

    /**
     * Parse errors are reported in the returned TypeError, not thrown. For a method descriptor the
     * return type is built first and then each argument in order, all through this factory's
     * finder.
     */
    public Type construct(String descriptor) {
        Descriptor d = new Descriptor(descriptor);
        Type t;

        if (d.parseError()) {
            ClassFormatError err =
                new ClassFormatError("bad descriptor: " + descriptor);
            t = new Type.TypeError(err);
        }
        else if (d.isMethod()) {
            Type returnType = construct(d.getReturnType(), finder);
            Descriptor.Type dParams[] = d.getArgs();
            Type params[] = new Type[dParams.length];
            for (int xParam = 0; xParam < params.length; xParam++)
                params[xParam] = construct(dParams[xParam], finder);
            t = new Type.Method(params, returnType);
        }
        else
            t = construct(d.getFieldType(), finder);
        return t;
    }

    /**
     * The element type is built first: a class name is looked up and becomes User or UnboundUser,
     * anything else becomes a Primitive from its element code. Array descriptors are then wrapped
     * with their dimension count. The finder comes in as an argument, so a caller may resolve with
     * a different finder than the factory's own.
     */
    public Type construct(Descriptor.Type dType, Lnkd.Finder finder) {
        Type e, t;
        if (dType.isClass()) {
            Lnkd link = finder.find(dType.name());
            if (link != null)
                e =  new Type.User(link);
             else
                e = new Type.UnboundUser(dType.name());
        }
        else
            e = new Type.Primitive(dType.getElementCode());
        if (dType.isArray())
            t = new Type.Array(dType.arrayCount, e, this);
        else
            t = e;
        return t;
    }

    public Type errorType(String why) {
        return new Type.TypeError(new VerifyError(why));
    }

    public Type unboundType(String name) {
        return new Type.UnboundUser(name);
    }

    Lnkd java_lang_object;

    /**
     * Looked up lazily under the factory's lock. If the finder returns null, the field stays null
     * and the next call repeats the lookup.
     */
    public synchronized Lnkd arraySuper() {
        if (java_lang_object == null)
            java_lang_object = finder.find("java/lang/Object");
        return java_lang_object;
    }
    Lnkd aInterfaces[];
    /**
     * Built once and returned as the same array to every caller, so every array type shares it.
     * Entries are null for any name the finder did not find.
     */
    public synchronized Lnkd[] arrayInterfaces() {
        if (aInterfaces == null) {
            aInterfaces = new Lnkd[] {
                finder.find("java/lang/Cloneable"),
                finder.find("java/io/Serializable")
            };
        }
        return aInterfaces;
    }

    /**
     * argv[0] is the class path handed to FileLnkdFinder and argv[1] the descriptor to inspect;
     * fewer than two arguments throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String argv[]) {
        Lnkd.Finder finder = new FileLnkdFinder(new ClassPath(argv[0]));
        TypeFactory factory = new TypeFactory(finder);
        Type t = factory.construct(argv[1]);
        System.out.println(t.declaration("<name>"));

        System.out.println("getKind     " + t.getKind());
        System.out.println("isSimple    " + t.isSimple());
        System.out.println("isPrimitive " + t.isPrimitive());
        System.out.println("isArray     " + t.isArray());
        System.out.println("isObject    " + t.isObject());
        System.out.println("isMethod    " + t.isMethod());
        Lnkd[] interfaces = t.interfaces();
        int interfaceLen = (interfaces==null) ? 0 : interfaces.length;
        System.out.println("interfaces  " + interfaceLen);
        for (int xInterface = 0; xInterface < interfaceLen; xInterface++) {
            System.out.println("            " + interfaces[xInterface]);
        }
        System.out.println("superClass  " + t.superClass());
        System.out.println("elem        " + t.elem());
        System.out.println("dim         " + t.dim());
        System.out.println("returnType  " + t.returnType());
        Type[] params = t.params();
        int paramLen = (params==null) ? 0 : params.length;
        System.out.println("params      " + paramLen);
        for (int xParam = 0; xParam < paramLen; xParam++) {
            System.out.println("            " + params[xParam]);
        }

        // Builds the same descriptor a second time to show that separately built types have equal
        // hashes, compare equal, and differ from int.
        Type copy = factory.construct(argv[1]);
        Type iType = factory.construct("I");

        System.out.println("hashCode      " + (t.hashCode() == copy.hashCode()));
        System.out.println("equals        " + t.equals(copy));
        System.out.println("! equals int  " + !t.equals(iType));
    }
}
