/*
 * Runs BinaryBatchClassProcessor over two names: one class that is on the class path of the main
 * code and one that does not exist. The processor is given the inspector only as a class name
 * after -forEachClass, so the inspector records "class.member" for each field definition into
 * static state that the test reads afterwards.
 */
package oracle.aurora.ncomp.jasper.binary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Vector;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import org.junit.jupiter.api.Test;

class BinaryBatchClassProcessorTest {

    /** Lists the members of each class it is run on. */
    public static class MemberLister implements BinaryClassInspector {
        /**
         * The field is static because the test hands over only the class name and cannot reach the
         * instance. It is never cleared, so entries build up if the run happens more than once in
         * one JVM.
         */
        static Vector seen = new Vector();

        public BinaryClassInspector init(Environment env) {
            return this;
        }

        /**
         * Walks the class's linked list of field definitions from getFirstField through
         * getNextField until null, which covers constructors as well as fields.
         */
        public void run(BinaryClass c) {
            for (FieldDefinition f = c.getFirstField(); f != null; f = f.getNextField()) {
                seen.addElement(c.getName() + "." + f.getName());
            }
        }
    }

    @Test
    void forEachClassRunsTheInspectorOnEachClassLoadedFromTheClassPath() throws Exception {
        // The folder or archive the main classes were loaded from, used as the processor's
        // -classpath.
        String classes = new File(BinaryBatchClassEnvironment.class.getProtectionDomain()
                                  .getCodeSource().getLocation().toURI()).getPath();
        new BinaryBatchClassProcessor(new String[] {
            "-classpath", classes, "-forEachClass", MemberLister.class.getName(),
            "oracle.aurora.ncomp.jasper.binary.BinaryBatchClassEnvironment", "no.such.Missing"
        }).run();
        // the missing class is reported and left out; the loaded one has its two members
        assertEquals("[oracle.aurora.ncomp.jasper.binary.BinaryBatchClassEnvironment.<init>, "
                     + "oracle.aurora.ncomp.jasper.binary.BinaryBatchClassEnvironment.loadFileFlags]",
                     MemberLister.seen.toString());
    }
}
