/*
 * Holds the mapped C++ name of one method or field, together with the suffix it was built with.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

class NameMapperFieldTableEntry{
    
    String CPPName, suffix;
    
    NameMapperFieldTableEntry(String name){
        this.CPPName=name;
    }
    
    /**
     * Constructors and class initializers use the class name alone; other members use
     * "class__member", e.g. "C__m". The prefix argument receives the member's converted simple
     * name.
     */
    static String nameBase(FieldDefinition fd, String className, String prefix){
        Identifier name = fd.getName();
        return ((name == Constants.idInit) || (name == Constants.idClassInit)) ? className
            :
                (className + "__" + prefix);
    }
    
    NameMapperFieldTableEntry(FieldDefinition fd, String className, String prefix, String s){
        this.CPPName=nameBase(fd, className, prefix)+s;
        this.suffix=s;
    }
    
    String getCPPNameAsString(){
        return this.CPPName;
    }}
