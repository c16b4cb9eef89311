/*
 * Builds the identifiers that generated C and C++ code uses for Java classes, methods, fields,
 * per-class tables and header guards, mostly by joining the "JTC" or lowercase "jtc" prefix to
 * names converted by JavaName.toCPP. Method and field names go through one cache. fieldDefinition
 * looks a FieldDefinition up in a lazily created Hashtable. On a miss, computeEncacheFieldMapping
 * builds and stores a NameMapperFieldTableEntry whose suffix keeps same-named members of a class
 * apart. Each instance holds a timestamp prefix, used in function and per-class names, and a
 * schema prefix, used in library names; the constructor fixes both. The alias methods bypass the
 * cache and the class qualifier, and the counters updated during lookups feed statisticsInfo and
 * dumpStatistics.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

/* This file contains the names we use in compiled code and the 
   mapping from Java names to those names. */

public final class NameMapper {
    private final boolean PROFILE = true;
    /* Statistics for performance analysis */
    long lookupTotal;
    /**
     * Counts cache misses, that is calls to computeEncacheFieldMapping, while lookupTotal counts
     * every lookup, hits included.
     */
    long lookupMisses;
    /**
     * Incremented once for each node visited after the first match while walking a same-name
     * chain, including the node that equals the field.
     */
    int collisions;		// collisions chain
    /**
     * Largest chain position col seen, recorded whether or not the field was found in its chain.
     */
    int longestCollisionChain;
    /**
     * Counts only fields that received a positional "__n" suffix; hash-based suffixes are not
     * counted.
     */
    int xrefFieldCount;
    
    /**
     * Returns alternating label and value pairs: even indices hold names and odd indices hold the
     * counts, the int counters widened to Long so every value has the same type.
     */
    Object[] statisticsInfo(){
        return new Object[]{
            "Identifier.lookupCount", new Long(Identifier.lookupCount),
            "lookupTotal", new Long(lookupTotal),
            "lookupMisses", new Long(lookupMisses),
            "collisions", new Long(collisions),
            "longestCollisionChain", new Long(longestCollisionChain),
            "xrefFieldCount", new Long(xrefFieldCount)
        };
    }
    
    /**
     * Prints every label and value on one line after a leading newline, each preceded by a space,
     * closes with a brace and adds no trailing newline.
     */
    void dumpStatistics(Translator t){
        Object[] statsTable = statisticsInfo();
        
        System.out.print("\n-- NameMapper statistics {");
        
        for(int i=0; i< statsTable.length; i++){
            System.out.print(" "+statsTable[i]);
        }
        
        System.out.print("}");
    }
    
    
    /* Prefix for exported names in compiled code. */
    
    static String cppPrefix = "JTC";
    /**
     * Static fields initialize in textual order, so this line must stay below cppPrefix; it yields
     * "jtc", the prefix for function names, while macro names use the uppercase form.
     */
    static String cPrefix = cppPrefix.toLowerCase();
    
    /**
     * Either empty or "_" followed by the timestamp; it goes into function and per-class names, so
     * mappers with different timestamps produce different symbols.
     */
    String timestampPrefix;
    /**
     * Either empty or the schema name wrapped in dashes; only classLibraryLogicalName reads it.
     */
    String libNameSchemaPrefix;
    
    /**
     * A null argument leaves its prefix empty; for example, timestamp "1a" and schema "S" give
     * "_1a" and "-S-".
     */
    public NameMapper(String timestamp, String librarySchemaName){
        timestampPrefix =     (timestamp == null) ? "" : "_" + timestamp;
        libNameSchemaPrefix = (librarySchemaName == null) ? "" : "-" + librarySchemaName +"-";
    }
    
    /**
     * Uses the current time in milliseconds, written in hex, so mappers made at different
     * milliseconds produce different function names; no schema prefix is set.
     */
    public NameMapper(){
        /* Use hex representation of system clock as timestamp. */
        this(Long.toHexString(System.currentTimeMillis()), null);
    }
    
    /* Names for class definition.  (Static) */
    
    public static String className(ClassDefinition clazz){
        // Uses only the unqualified part of the class identifier, so classes with the same simple
        // name in different packages map alike; classFullName keeps the qualifier.
        return JavaName.toCPP(clazz.getName().getName().toString());
    }
    
    public static String classFullName(ClassDefinition clazz){
        return JavaName.toCPP(clazz.getName().toString());
    }
    
    public static String classQualifier(ClassDefinition clazz){
        return JavaName.toCPP(clazz.getName().getQualifier().toString());
    }
    
    // Private representation for resource file (and loadable-from-resource configuration?) names.
    
    static String propertiesFileName = "incremental-configuration.res";
    
    // Data structure for fields, and related cruft.
    
    private Hashtable fieldNameTable = null;
    
    /**
     * Creates the table on first use; every cache read and write goes through here, so the table
     * is never null when used.
     */
    public Hashtable getFieldNameTable(){
        if (fieldNameTable == null)
            fieldNameTable = computeFieldNameTable();
        return fieldNameTable;
    }
    
    /**
     * Initial capacity 101 with load factor 0.5, so the table grows once it holds about 50
     * entries.
     */
    private Hashtable computeFieldNameTable(){
        // Assume 101 fields for now.
        return new Hashtable(101, (float)0.5);
    }
    
    /* Cached lookup of the C++ name for a field or method. */
    private String fieldDefinition(FieldDefinition f){
        lookupTotal++;
        NameMapperFieldTableEntry entry = (NameMapperFieldTableEntry)getFieldNameTable().get(f);
        // A hit returns the cached name; a miss computes, stores and returns a new entry, so later
        // calls with the same field are hits.
        return (entry == null ? computeEncacheFieldMapping(f) : entry).getCPPNameAsString();
    }
    
    private NameMapperFieldTableEntry computeEncacheFieldMapping(FieldDefinition f){
        lookupMisses++;
        
        // The declaring class's full C++ name and the member's converted simple name form the
        // base; entry is the suffix and stays empty when the field is the first member with its
        // name.
        String class_ = classFullName(f.getClassDefinition());
        String field_ = fieldDefinitionSimpleCName(f);
        String entry  = "";
        
        /* Fields sharing a name get a suffix with their position in the match chain. */
        
        FieldDefinition match = f.getClassDefinition().getFirstMatch(f.getName());
        
        // Members sharing a name are numbered by their position in the class's match chain: the
        // first gets no suffix, the second "__1", the third "__2". Trace for the third: m starts
        // at the second node with col 1, moves to the third with col 2, equals f, and the suffix
        // becomes "__2".
        if(match != f){
            if (match != null) { /* confidence check */
                int col = 1;
                FieldDefinition m = match.getNextMatch();
                
                while (m != null){
                    collisions++;
                    if (m == f)
                        break;
                    m=m.getNextMatch(); col++;
                }
                
                // Running off the end of the chain means f is not linked there, so its hex hash
                // code becomes the suffix and the name depends on that object's hash.
                if(m != f){
                    System.out.println("-- did not find entry for f: " + f);
                    
                    /* add hashcode to disambiguate */
                    entry = "__0x"+Integer.toHexString(f.hashCode());
                }else{
                    /* make string for col. */
                    entry = "__" + Integer.toString(col);
                    xrefFieldCount++;
                }
                
                // col holds the position reached, or the full chain length when f was not found.
                if(col > longestCollisionChain)
                    longestCollisionChain = col;
            }else{ /* confidence check failed.. */
                // A null first match means the class has no member under f's name; the hash-code
                // suffix is used here as well.
                ClassDefinition cd=f.getClassDefinition();
                System.out.println("-- possible xref f: " +f +" " +cd);
                
                entry = "__0x"+Integer.toHexString(f.hashCode());
            }
        }
        
        /* record new-made name */
        NameMapperFieldTableEntry e = new NameMapperFieldTableEntry(f, class_, field_, entry);
        
        /* add it to cache in same operation */
        getFieldNameTable().put(f, e);
        
        // The same object is cached and returned, so the first call and every later hit give the
        // same name.
        return e;
    }
    
    /**
     * Unqualified declaring-class name, used for constructor and class-initializer aliases.
     */
    private static String fieldDefinitionSimpleCClassName(FieldDefinition fd){
        return className(fd.getClassDefinition());
    }
    
    /**
     * Member name alone, without class or collision suffix, so overloads share it.
     */
    private static String fieldDefinitionSimpleCName(FieldDefinition fd){
        return JavaName.toCPP(fd.getName().toString());
    }
    
    /**
     * Methods and fields share one cache and one naming scheme, so mapMethod and mapField return
     * the same string for the same FieldDefinition.
     */
    public String mapMethod(FieldDefinition fd){
        return fieldDefinition(fd);
    }
    
    public String mapField(FieldDefinition fd){
        return fieldDefinition(fd);
    }
    
    /**
     * Each macro name is "JTC", a kind tag and the mapped name; a method whose converted class and
     * member names are C and m, first of its name, maps to "C__m", giving "JTCMTIDX_C__m".
     */
    public Identifier methodVtblOffset(FieldDefinition fd){
        return Identifier.lookup(cppPrefix + "MTIDX_" + mapMethod(fd));
    }
    
    public Identifier methodVtblGetter(FieldDefinition fd){
        return Identifier.lookup(cppPrefix + "MTGET_" + mapMethod(fd));
    }
    
    public Identifier methodVtblSetter(FieldDefinition fd){
        return Identifier.lookup(cppPrefix + "MTSET_" + mapMethod(fd));
    }
    
    public Identifier methodCall(FieldDefinition fd){
        return Identifier.lookup(cppPrefix + "MCALL_" + mapMethod(fd));
    }
    
    /**
     * Constructors map to the class name itself plus any suffix and take the TOR_ tag; all other
     * methods take MCNV_.
     */
    public Identifier methodCallWithClass(FieldDefinition fd){
        String methodName = mapMethod(fd);
        if(fd.isConstructor())
            return Identifier.lookup(cppPrefix+"TOR_" + methodName);
        return Identifier.lookup(cppPrefix+"MCNV_" + methodName);
    }
    
    private Identifier fieldAccessor(FieldDefinition fd,
                                     String staticAccessorPrefix, String instanceAccessorPrefix){
        // For a static field mapped to "C__x" the getter is "JTCSFGET_C__x"; for an instance field
        // it is "JTCFGET_C__x".
        String accessorDiscriminatorPrefix = (fd.isStatic() ? staticAccessorPrefix : instanceAccessorPrefix);
        
        return Identifier.lookup(accessorDiscriminatorPrefix + mapField(fd));
    }
    
    public Identifier fieldGetter(FieldDefinition fd){
        return fieldAccessor(fd,
                             cppPrefix+"SFGET_", cppPrefix+"FGET_");
    }
    
    public Identifier fieldSetter(FieldDefinition fd){
        return fieldAccessor(fd,
                             cppPrefix+"SFSET_", cppPrefix+"FSET_");
    }
    
    /* These avoid prefixing with field class.  Zero name collisions
       aren't guaranteed, but the names are more human readable.
    */
    
    public Identifier methodCallAlias(FieldDefinition fd){
        // A static method m gives "JTCS_m" and an instance one "JTCV_m".
        if(fd.isConstructor()){
            return Identifier.lookup(cppPrefix+"TOR_" + fieldDefinitionSimpleCClassName(fd));
        }else{
            String fdMap = fieldDefinitionSimpleCName(fd);
            
            if(fd.isStatic())
                return Identifier.lookup(cppPrefix+"S_" + fdMap);
            else
                return Identifier.lookup(cppPrefix+"V_" + fdMap);
        }
    }
    
    /* Aliases for special (non-virtual) method calls. */
    public Identifier methodSpecialCallAlias(FieldDefinition fd){
        // Every non-constructor gets NV_, whether static or not.
        if(fd.isConstructor())
            return Identifier.lookup(cppPrefix+"TOR_" + fieldDefinitionSimpleCClassName(fd));
        else
            return Identifier.lookup(cppPrefix+"NV_" + fieldDefinitionSimpleCName(fd));
    }
    
    /* Access to static and instance aliases */
    
    protected Identifier accessorAlias(FieldDefinition fd,
                                       String accessorPrefix){
        // Static members get "S_" after the prefix and instance members just "_"; with
        // getterAlias, static x gives "JTGFS_x" and instance x "JTGF_x". These prefixes are
        // literals and do not follow cppPrefix.
        String cName = fieldDefinitionSimpleCName(fd);
        
        if(fd.isStatic())
            return Identifier.lookup(accessorPrefix + "S_" + cName);
        else
            return Identifier.lookup(accessorPrefix + "_" + cName);
    }
    
    protected Identifier getterAlias(FieldDefinition fd){
        return accessorAlias(fd, "JTGF");
    }
    
    protected Identifier setterAlias(FieldDefinition fd){
        return accessorAlias(fd, "JTPF");
    }
    
    /**
     * For example, "[[I" becomes "__I" and "[LFoo;" becomes "_LFoo_".
     */
    private String fixupArrayClassName(String className_){
        /* '[' is invalid character in C identifier, and ';' invalid
           in C++. */
        return className_.replace('[', '_').replace(';', '_');
    }
    
    private static String classIndexMacroPrefix = cppPrefix + "I_";
    
    protected Identifier classIndex(ClassDeclaration c){
        return Identifier.lookup(classIndexMacroPrefix+
                                 fixupArrayClassName(JavaName.toCPP(c.getName().toString())));
    }
    
    /* Prefix of macro mapping a class to its instantiable class cache entry. */
    private static String instantiatableClassCacheIndexMacroPrefix = cppPrefix+"CI_";
    
    // Translate from class index macro to class cache index macro.
    public static String classToinstantiatableClassMacroName(Identifier ix){
        // Replaces everything up to and including the first underscore with "JTCCI_", so
        // "JTCI_Foo" becomes "JTCCI_Foo"; with no underscore, indexOf gives -1 and the whole
        // string follows the new prefix.
        String i = ix.toString();
        int j = i.indexOf('_');
        return instantiatableClassCacheIndexMacroPrefix + i.substring(j+1);
    }
    
    private static String interfaceIndexMacroPrefix = cppPrefix + "II_";
    
    protected Identifier interfaceIndex(ClassDeclaration c){
        return Identifier.lookup(interfaceIndexMacroPrefix+
                                 fixupArrayClassName(JavaName.toCPP(c.getName().toString())));
    }
    
    private static String classAliasMacroPrefix = cppPrefix + "L_";
    
    /**
     * Uses the unqualified class name, unlike classIndex and interfaceIndex.
     */
    protected Identifier classAlias(ClassDeclaration c){
        return Identifier.lookup(classAliasMacroPrefix+
                                 fixupArrayClassName(JavaName.toCPP(c.getName().getName().toString())));
    }
    
    /* Function bodies.  A timestamp is used in the function name. */
    public Identifier functionName(FieldDefinition fd){
        return Identifier.lookup(functionNameString(fd));
    }
    
    public String functionNameString(FieldDefinition fd){
        // The class-initializer check runs before isConstructor, so it wins when both hold. With
        // timestamp prefix "_1a" and a static method mapped to "C__m" the result is
        // "jtcfs_1a_C__m"; without a timestamp it is "jtcfs_C__m".
        String withTimestamp = timestampPrefix + "_"+ mapMethod(fd);
        if(fd.getName() == Constants.idClassInit){
            return cPrefix + "fclinit" + withTimestamp;
        }else if(fd.isConstructor()){
            return cPrefix + "fc" + withTimestamp;
        }else if (fd.isStatic()) {
            return cPrefix + "fs" + withTimestamp;
        }else{
            return cPrefix + "fv" + withTimestamp;
        }
    }
    
    /* Method cache macro field names and interpreter stubs. */
    
    public String structFieldNameString(FieldDefinition fd){
        // Carries no timestamp, so struct field names are the same across mappers.
        return "jtcfd_" + mapField(fd);
    }
    
    public String interpreterStubFunctionNameString(FieldDefinition fd){
        
        // Same case order as functionNameString, with "is" before the kind letters, e.g.
        // "jtcisfs_1a_C__m".
        String withTimestamp = timestampPrefix + "_"+ mapMethod(fd);
        
        if(fd.getName() == Constants.idClassInit){
            return cPrefix + "isfclinit" + withTimestamp;
        }else if(fd.isConstructor()){
            return cPrefix + "isfc" + withTimestamp;
        }else if (fd.isStatic()) {
            return cPrefix + "isfs" + withTimestamp;
        }else{
            return cPrefix + "isfv" + withTimestamp;
        }
    }
    
    /* Function name aliases */
    
    public Identifier functionNameAlias(FieldDefinition fd){
        return Identifier.lookup(functionNameAliasString(fd));
    }
    
    /**
     * Aliases carry neither the timestamp nor a collision suffix; the class initializer and
     * constructors use the unqualified class name, e.g. "JTCFC_C".
     */
    public String functionNameAliasString(FieldDefinition fd){
        if(fd.getName() == Constants.idClassInit){
            return cppPrefix + "FCLINIT_" + fieldDefinitionSimpleCClassName(fd);
        }else if(fd.isConstructor()){
            return cppPrefix + "FC_" + fieldDefinitionSimpleCClassName(fd);
        }else{
            String id = fieldDefinitionSimpleCName(fd);
            if (fd.isStatic())
                return cppPrefix + "FS_" + id;
            else
                return cppPrefix + "FV_" + id;
        }
    }
       
    public Identifier classNameDerivedFunc(ClassDefinition cd, String funcTypePrefix){
        // The result is the type prefix, the timestamp prefix, an underscore and the full class
        // name, e.g. "jtcentry_1a_C".
        return Identifier.lookup(funcTypePrefix +
                                 timestampPrefix + '_' + classFullName(cd));
        /* *per-class* */
    }
    
    /* Call driver name for a callee macro. */
    public Identifier callDriverFuncName(Identifier iCalleeMacro, ClassDefinition caller){
        // The "d" here and the "dm" for misses keep the two drivers for the same callee and caller
        // apart.
        return callDriverName(iCalleeMacro, caller, "d");
    }
    
    /* Similar function for class miss call stubs.. */
    public Identifier callDriverMissFuncName(Identifier iCalleeMacro, ClassDefinition caller){
        return callDriverName(iCalleeMacro, caller, "dm");
    }
    
    /** Create method driver prefixing method is at front of iCalleeMacro.
      * 
      */
    private Identifier callDriverName(Identifier iCalleeMacro, ClassDefinition caller, String prefix){
        // The callee must contain an underscore: the part before the first one is lowercased as
        // the kind, and the rest keeps its leading underscore. "JTCMCALL_C__m" with caller D,
        // prefix "d" and timestamp prefix "_1a" gives "jtcmcalld_1a_D_7__C__m"; with no
        // underscore, substring(0, -1) throws.
        String callee = iCalleeMacro.toString();
        int j=callee.indexOf("_");
        String calleeKind=(callee.substring(0, j)).toLowerCase();
        String calleeRest=callee.substring(j);
        String func = calleeKind+prefix+timestampPrefix+'_'+className(caller)+"_7_"+calleeRest;
        return Identifier.lookup(func);
    }
    
    /* Per-class functions */
    
    public Identifier classMethodFptrLoaderInitFunc(ClassDefinition cd){
        // Each per-class name below is built by classNameDerivedFunc and differs only in its type
        // prefix.
        return classNameDerivedFunc(cd, cPrefix + "fptconsup");
    }
    
    public Identifier classMethodBidirectTableFunc(ClassDefinition cd){
        return classNameDerivedFunc(cd, cPrefix + "fbft");
    }
    
    public Identifier classFptrFunc(ClassDefinition cd){
        return classNameDerivedFunc(cd, cPrefix + "entry");
    }
    
    /* This derives the libName associated with a class. */
    public Identifier classLibraryLogicalName(ClassDefinition cd){
        // Prepends the schema prefix to the package qualifier with dots turned into dashes, so
        // every class in one package gets one library name; schema "S" and package a.b give
        // "-S-a-b".
        return Identifier.lookup(libNameSchemaPrefix +
                                 cd.getName().getQualifier().toString().replace('.','-'));
    }
    
    public Identifier classInlineCacheSizeFunc(ClassDefinition cd){
        return classNameDerivedFunc(cd, cPrefix + "icsize");
    }
    
    public Identifier classCookieFunc(ClassDefinition cd){
        return classNameDerivedFunc(cd, cPrefix + "digestf");
    }
 
    public Identifier classDigest(ClassDefinition cd) {
        return classNameDerivedFunc(cd, cPrefix + "digest");
    }
    
    public Identifier classFptrVector(ClassDefinition cd){
        return classNameDerivedFunc(cd, cPrefix + "fptrvect");
    }
    
    public Identifier classFptrTable(ClassDefinition cd){
        /* table ptr for this class */
        return classNameDerivedFunc(cd, cPrefix + "fptrtable");
    }
    
    public Identifier classStubFptrTable(ClassDefinition cd){
        /* stub fptr table */
        return classNameDerivedFunc(cd, cPrefix + "fptrstubtable");
    }
    
    public Identifier classBidirectFptrTable(ClassDefinition cd){
        /* fake fptr table for interpreter sup */
        return classNameDerivedFunc(cd, cPrefix + "bft");
    }
    
    /* Miscellaneus package, filename, pathnames */
    
    public Identifier classOutputFileNameRoot(ClassDefinition cd) {
        return Identifier.lookup(classOutputFileNameString(cd.getName()));
    }
    
    public String classOutputFileNameString(Identifier classIdentifier) {
        // Works on the Java name without toCPP: "a.b.C$D" becomes "a_b_C-D".
        return classIdentifier.toString().replace('.', '_').replace('$', '-');
    }
    
    /* Tokens to guard against multiple inclusion */
    
    public Identifier classPublicHeaderFileToken(ClassDefinition cd){
        // The PUBLIC_ and PRIVATE_ tags give a class's two headers different guard tokens.
        return Identifier.lookup(cppPrefix + "PUBLIC_" + classFullName(cd));
    }
    
    public Identifier classPrivateHeaderFileToken(ClassDefinition cd){
        return Identifier.lookup(cppPrefix + "PRIVATE_" + classFullName(cd));
    }
}
