package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

/**
 * A node which represents the start of protected block in byte codes.
 *
 * <p>
 * This class manages a stack of exception scopes. Any access to the top
 * exception scope should be performed through the methods here.
 *
 * @see TryBlockEnd for further comment.
 */
class TryBlockBegin extends TryFlow
{
    // the first instruction of the protected region for this try block

    private Instruction begin;

    /**
     * @associates ExceptionTableInfo 
     * @nokeyword
     * @supplierRole catchList
     * @supplierCardinality 0..*
     * @link aggregation
     * @label catchList
     */
    private Stack catchList;

    /**
     * @clientCardinality 1
     * @supplierCardinality 1
     * @nokeyword
     * @supplierRole end
     */
    private TryBlockEnd end;


    TryBlockBegin(ExceptionTableInfo cinfo, Instruction begin)
    {
        super("TryBlockBegin");
        // The stored begin is whatever locateAttached returns for 'begin', not necessarily 'begin'
        // itself.
        setBegin(TryFlow.locateAttached(begin));
        setCatchList(new Stack());
        // The catch list starts with one handler; others are added by acquire when try blocks
        // cover the same span.
        getCatchList().push(cinfo);
    }

    /**
     * @return next instruction that is to be inflated.
     */
   public Instruction
    getNextToInflate()
    {
        // XXX we might want to get here a null guard.
        return getEnd().getNext();
    }

    //
    // -- instance variable accessors ----
    //

    public void
    setBegin(Instruction begin)
    {
        this.begin = begin;
    }
    public Instruction
    getBegin()
    {
        return begin;
    }


    public void
    setCatchList(Stack catchList)
    {
        this.catchList = catchList;
    }
    public Stack
    getCatchList()
    {
        return this.catchList;
    }


    public void
    setEnd(TryBlockEnd end)
    {
        this.end = end;
    }
    public TryBlockEnd
    getEnd()
    {
        return end;
    }


    public void
    insert()
    {
        // attach at the beginning of the protected region.
        getBegin().getPrev().setNextAsInsert(this);
    }

    public void
    setNextAsInsert(Instruction i)
    {
        // A try end met here is passed on backward, since it belongs before this block's begin.
        if (i instanceof TryBlockBegin) {
            setNextAsInsert((TryBlockBegin) i);
        } else
        if (i instanceof TryBlockEnd){
            // i will eventually meet with getBegin()
            getPrev().setNextAsInsert(i);
        }
        else super.setNextAsInsert(i);
    }

    public void
    setNextAsInsert(TryBlockBegin tbb)
    {
        // A block that ends later encloses this one and must come before it, so it is pushed
        // further back.
        if (isEnclosedBy(tbb)) {
            getPrev().setNextAsInsert(tbb);
        }
        else
        if (sameSpanAs(tbb)) {
            // Blocks ending at the same pc are merged into one try with several handlers.
            acquire(tbb);
        }
        else super.setNextAsInsert(tbb);
    }

    protected boolean
    isEnclosedBy(TryBlockBegin tbb)
    {
        // Enclosure is decided only by comparing end pcs; begin pcs are not compared.
        return tbb.getEnd().getEnd().getPC() > this.getEnd().getEnd().getPC();
    }

    protected boolean
    sameSpanAs(TryBlockBegin tbb)
    {
        return tbb.getEnd().getEnd().getPC() == this.getEnd().getEnd().getPC();
    }

    protected void
    acquire(TryBlockBegin tbb)
    {
        // Takes only the top handler of 'tbb', which is enough because that block has not merged
        // any others, and then detaches it from the list.
        getCatchList().push(tbb.getCatchList().pop());
        tbb.setCatchList(null);
        tbb.setBegin(null);
        tbb.setPrev(null);
        tbb.setNext(null);
    }

    /**
     * Inflates the protected block and emits it as a C try block.
     */
    public void
    inflate(CodeGenerator mcc)
    {
        CodeGenerator ccc = new TryBlockFlowCodeGenerator(mcc, this);
        // inflate all instructions up to the TryBlockEnd for this 
        // protected block
        Instruction b = getNext();
        TryBlockEnd end = getEnd();
        while(b != null && b != end) {
            // Unreached instructions are skipped, but the walk still moves past them.
            if (b.isReached()) {
                b.inflateCCode(ccc);
            }
            b = b.getNextToInflate();
        }
        // Now we are to generate a C try statment.
        // The protected block is in ccc and different exception
        // handlers are inflated when meeting the CATCH/END_CATCH
        // instruction. In that way, catch handlers are enclosed into
        // the try/catch scope.

        // In the handlers generation we are to perform transformations 
        // from JVM atoi in ccc, so we need to initialize some variables
        // for example 'temp(a,0)'.

        LocalCVariables vs = mcc.getFlow().getTemps();
        // Handlers use temporary 'a' slot 0, so it is declared before the try block is emitted.
        vs.collectTemp(Utilities.temp('a',0), 'a', 0);
        vs.needRememberCatchFrame(true);

        mcc.inflateTryBlock(ccc.getCode().toArray(), this);
    }
}
