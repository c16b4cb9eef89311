package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

/**
 * Variable declared in local context
 *
 */
public class LocalField extends FieldDefinition {
    protected int number = 0;
    public void setNumber(int number) { this.number = number; }
    public int getNumber() { return number; } 
    
    /**
     * The number of times a variable is read when considering whether it is used or not
     */
    protected int readcount = 0;
    public void setReadcount(int readcount) { this.readcount = readcount; } 
    public int getReadcount() { return readcount; } 
    
    /**
     * The number of times a variable is written when considering whether it is used or not
     */
    protected int writecount = 0;
    public void setWritecount(int writecount) { this.writecount = writecount; } 
    public int getWritecount() { return writecount; } 
    
    public void countRead() {
        ++readcount;
    }
    
    public void countWrite() {
        ++writecount;
    }

    LocalField prev;
    
    public LocalField(int where, ClassDefinition clazz, int mod, Type type, 
            Identifier name) {
        super(where, clazz, mod, type, name, new ClassDeclaration[0], null);
    }
    
    public boolean isLocal() {
        return true;
    }

    public boolean isUsed() {
        return (readcount != 0 || writecount != 0);
    } 
    
    public Node getValue(Environment env) {
        return (Expression) getValue();
    }
}
