/*
 * Command-line entry point that runs a BinaryBatchClassProcessor over the given arguments.
 */
package oracle.aurora.ncomp.jasper.binary;

public class   
Main {
    public static void main(String[] arguments){
		new BinaryBatchClassProcessor(arguments).run(); 
    }
}
