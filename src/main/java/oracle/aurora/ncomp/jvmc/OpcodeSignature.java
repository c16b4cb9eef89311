/*
 * Records an opcode's stack effect: how many values it pops, and a push pattern string with one
 * character per value pushed, so the pattern's length is the push count.
 */
package oracle.aurora.ncomp.jvmc;

class OpcodeSignature implements OpcodeConstants
{
    private int pop           = 0;
    private int push          = 0;
    private String pushValue     = null;
    private String pushPattern   = null;

    // Constructor and static factory method.
    OpcodeSignature(int pop_in, String push_in)
    {
        pop         = pop_in;
        push        = push_in.length();
        pushPattern = push_in;
        // A '*' anywhere in the pattern blanks the concrete push value. So "i" keeps pushValue "i"
        // with size 1, while "*" gives "" with size 0. push_in must be non-null.
        pushValue   = (push_in.indexOf('*') == -1)? push_in: "";
    }
    
    static OpcodeSignature make(int pop_in, String push_in)
    {
        return new OpcodeSignature(pop_in, push_in);
    }
        
    // Accessors and setters.
    public int setPop(int pop_in) {pop = pop_in; return pop;}
    public int getPop()           {return pop;}
    
    /**
     * Changes only the count; the push pattern and push value keep what the constructor derived.
     */
    public int setPush(int push_in) {push = push_in; return push;}
    public int getPush()            {return push;}
    
    public String setPushValue(String push_value_in) 
                  {pushValue = push_value_in; return pushValue;}
    public String getPushValue()   {return pushValue;}
    public String getPushType() { return pushValue;}
    public int getPushValueSize() { return pushValue.length();}
    public String getPushTypeConstructor() { return pushValue; }
    
    public String setPushPattern(String pushPattern_in) 
                  {pushPattern = pushPattern_in; return pushPattern;}
    public String getPushPattern()   {return pushPattern;}

} /* End class OpcodeSignature. */
