package oracle.aurora.classverifier;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Lnkd;

/**
 * The code of one method of a VerifierClass: its instructions, walked as
 * OpData from first(), and replaced in place, an instruction by as many
 * bytes.
 */

public class VerifierCode {
    Lnkd.Member method;
    VerifierClass verifierClass;
    byte[] info;		// the Code attribute: the code starts at 8
    int codeLength;
    ExternalEntity source;
    OpData first;

    public VerifierCode(Lnkd.Member method, VerifierClass verifierClass,
			Dig.Attribute code, ExternalEntity source) {
	this.method = method;
	this.verifierClass = verifierClass;
	this.source = source;
	info = code.getInfo();
	codeLength = ((info[4] & 0xff) << 24) | ((info[5] & 0xff) << 16)
	    | ((info[6] & 0xff) << 8) | (info[7] & 0xff);
    }

    public OpData first() {
	if (first == null)
	    first = new OpData(this, 0);
	return first;
    }

    public Lnkd.ConstantPool getPool() {
	return verifierClass.getLnkdClass().getConstants();
    }

    public void replace(OpData op, byte[] bytes) {
	if (bytes.length != op.getLength())
	    throw new IllegalArgumentException(bytes.length + " bytes for the " +
					       op.getLength() + " of opcode " + op.getOpcode());
	System.arraycopy(bytes, 0, info, 8 + op.pc, bytes.length);
	verifierClass.setModified();
    }

    /**
     * Drops the instructions walked, to be walked again if asked for.
     */
    public void resetAnalysis() {
	first = null;
    }

    int at(int pc) {
	return info[8 + pc] & 0xff;
    }
}
