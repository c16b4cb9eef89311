/*
 * Configuration for the binary processor: it treats arguments as class arguments and builds a
 * BinaryBatchClassEnvironment initialised with its class path.
 */
package oracle.aurora.ncomp.jasper.binary;

import oracle.aurora.ncomp.jasper.JasperConfiguration;

public class
BinaryBatchClassProcessorConfiguration extends JasperConfiguration {
    public BinaryBatchClassProcessorConfiguration(String mainName,
						  String[] arguments) {
	super(mainName, arguments);
    }
    protected boolean isClassArgument() {
	return true;
    }
    public void findEnvironment() {
	setEnv(new BinaryBatchClassEnvironment().init(getClassPath()));
    }
}
