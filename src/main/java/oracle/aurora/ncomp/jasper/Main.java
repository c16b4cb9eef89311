package oracle.aurora.ncomp.jasper;

/**
 * Main program for Jasper tool
 */
public class Main  {

    /**
     * Entry point: hands argv unchanged to Jasper and runs it.
     */
    public static void main(String argv[]) {
	Jasper jasper = new Jasper(argv);
        jasper.run();
    }
}
