package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

/**
 * The flow state of the expression flow (-foldLoadStore, -foldPushConstant): it remembers which
 * instruction produced each stack location, so that an operand that is just a loaded local, or
 * a pushed int constant, is taken from the local or as the constant instead of from its temp.
 * The producing instruction still fills the temp, which goes unused. What is remembered does not
 * cross the points where flows join (jump targets and the other flow breakers), and a store to a
 * local forgets the loads of that local.
 */
class StackStateWithTempFlow extends FlowState {

    /**
     * The producing instruction of each stack location, or null. The constructor of FlowState
     * already pushes, so push() makes it.
     */
    private Vector producers;

    public StackStateWithTempFlow(String stackTypeString) {
	super(stackTypeString);
	if (producers == null)
	    producers = new Vector();
    }

    public StackStateWithTempFlow(StackStateWithTempFlow state) {
	super(state);
	producers = (Vector) state.producers.clone();
    }

    public FlowState replicate() {
	return new StackStateWithTempFlow(this);
    }

    public FlowState replicateStopDefinitionPropagation() {
	return new StackStateWithTempFlow(getStackTypeString());
    }

    /**
     * A pushed value has no known producer until one is remembered.
     */
    protected void push(FlowStackValue fsv) {
	super.push(fsv);
	if (producers == null)
	    producers = new Vector();
	int size = getStackSize();
	int pushed = (fsv == null) ? 0 : fsv.getType().length();
	producers.setSize(size);
	for (int i = size - pushed; i < size; i++)
	    producers.setElementAt(null, i);
    }

    public void rememberValueProducer(Instruction producer, int location) {
	if (location >= producers.size())
	    producers.setSize(location + 1);
	producers.setElementAt(producer, location);
    }

    private Instruction producer(int location) {
	return (location < producers.size() && location < getStackSize())
	    ? (Instruction) producers.elementAt(location) : null;
    }

    public void propagateStoreAttributes(int i, int local, FlowState source, Store store) {
	for (int j = 0; j < producers.size(); j++) {
	    Instruction p = (Instruction) producers.elementAt(j);
	    if (p instanceof Load && ((Load) p).value == local)
		producers.setElementAt(null, j);
	}
    }

    public String tempLocName(Instruction inst, int location, InstructionFlow flow) {
	Instruction p = producer(location);
	TranslationConfiguration configuration = flow.getConfiguration();
	if (p instanceof Load && configuration.foldLoadStore())
	    return Utilities.VariableName(p.getPushValue(), ((Load) p).value, flow);
	if (p instanceof PushConstant && configuration.foldPushConstant()
	    && p.getPushValue().equals("i"))
	    return "" + ((PushConstant) p).value;
	return super.tempLocName(inst, location, flow);
    }
}
