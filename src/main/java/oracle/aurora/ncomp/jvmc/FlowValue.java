/*
 * Describes one abstract JVM value by a type string of at most two characters, enforced by
 * setType. "." means no known type, and "?" is produced by merge when the two types differ,
 * marking a conflict. Equality compares only the type, and a null argument counts as equal to ".".
 * The types "xl", "xd" and "x*" report isDouble, which callers use to treat a value as two slots.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.CompilerError;

/*
    description of abstract data types on the JVM stack
*/

public class FlowValue implements Cloneable, JVMTypeDomainConstants, FlowValueConstants
{
    private String type;  // JVM data-types. A '?' represents a conflict type (illegal)
  
public FlowValue()
{
    this.setType(".");
}

public FlowValue(String type_) {
    this.setType(type_);
}

public boolean equals(FlowValue that) {
    return equalsType(that);
}

public boolean equalsType(FlowValue that) {
    // A missing value is treated as an empty "." value.
    return that == null ? this.getType().equals(".") : this.getType().equals(that.getType());
}

public FlowValue merge(FlowValue other) {
    if (!equalsType(other)) this.setType("?");
    return this;
}

public boolean isDouble() {
    return (this.getType().equals("xl") ||
            this.getType().equals("xd") ||
            this.getType().equals("x*") );
}

/**
 * Copies only the type.
 */
public Object clone() {
    FlowValue newStackType = new FlowValue(getType());
    return newStackType;
}

public String getType() {
    return this.type;
}

public void setType(String t) {
    if (t.length() > 2) throw new CompilerError("\nError: new FlowValue(type) where type.length()>2");
    this.type = t;
}

/**
 * Returns false here; the null-checked state belongs to subclasses.
 */
public boolean getNullChecked() {
    return false;
}

}
