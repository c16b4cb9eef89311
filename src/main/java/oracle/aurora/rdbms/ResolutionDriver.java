/*
 * Drives class verification for a numbered batch of classes. Callers fill slots with set(), then
 * take each index in ascending order: they call verificationStatus() and read the name, new bytes,
 * errors and warnings through the index-based accessors. One verifier and one bytecode optimizer,
 * built on a shared compiler interface, serve every slot. Each ResolutionState either strips its
 * class, when a marker source object exists in the system schema, or verifies and optimizes it. It
 * records error and warning enumerations, captures rewritten bytes when the class changed, and
 * compares its signature against the previous bytes.
 */
package oracle.aurora.rdbms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.classverifier.Mutable;
import oracle.aurora.classverifier.Verifier;
import oracle.aurora.classverifier.VerifierClass;
import oracle.aurora.classverifier.VerifierCode;
import oracle.aurora.classverifier.VerifierException;
import oracle.aurora.compiler.Db;
import oracle.aurora.compiler.QName;
import oracle.aurora.jdkcompiler.CompilerOptions;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.tools.ToolException;
import oracle.aurora.vm.ByteCodeOptimizer;

class ResolutionDriver {
  /**
   * When true, getNextError and getNextWarning also print the stack trace of each Throwable they
   * report.
   */
  boolean printStack = false; // for debugging

  Verifier verifier;
  ByteCodeOptimizer byteCodeOptimizer;
  DbmsCompilerInterface face;
  ResolutionState[] resolutionStates;
  /**
   * Flag set handed to the Verifier and used as the starting verify flags for every class;
   * per-class options can add bits to it but never clear any.
   */
  int categories = 0xd3f;

  /**
   * number fixes the slot count, so indexes passed to the other methods must lie in 0..number-1.
   * The compiler interface is set up before the verifier that uses it, and the optimizer is built
   * on that same verifier instance.
   */
  ResolutionDriver(int number) {
    resolutionStates = new ResolutionState[number];
    face = new DbmsCompilerInterface(DbmsRealm.theNoSchema,
                                     System.out
                                     );
    face.setForCompiler(true); 
    verifier = new Verifier(face, categories);
    byteCodeOptimizer = new ByteCodeOptimizer(verifier);
  }

  /**
   * Replaces any state already in the slot. oldBytes may be null, in which case the signature
   * comparison in verificationStatus is skipped.
   */
  void set(int index, String className, Schema schema, boolean derivedp,
    byte[] oldBytes) {
    resolutionStates[index] = new ResolutionState(className, schema, derivedp, oldBytes);
  }

  /**
   * Returns whether or not resolution of the indexth class succeeded,
   * and if so, whether the successful resolution involved changes.
   */

  int verificationStatus(int index) {
    // Clearing the previous slot means callers must walk indexes upward and finish reading a
    // slot's bytes, errors and warnings before asking for the next status. Afterwards every
    // accessor for index-1 throws NullPointerException.
    if (index > 0) resolutionStates[index - 1] = null; // Avoid memory leak.
    int status = resolutionStates[index].verificationStatus();
    return status;
  }

  /**
   * Returns null unless the class was stripped successfully or the verifier reported it modified.
   */
  byte[] getClassBytes(int index) throws IOException {
    byte[] bytes = resolutionStates[index].getClassBytes();
    return bytes;
  }

  /**
   * Each call consumes one report; null means none are left or verificationStatus has not yet run.
   */
  String getNextError(int index) {
    return resolutionStates[index].getNextError();
  }
  
  String getNextWarning(int index) {
    return resolutionStates[index].getNextWarning();
  }
  
  String getName(int index) {
    return resolutionStates[index].getName();
  }

  /**
   * Computes, when verificationStatus() is called, the status of one
   * class together with its error and warning reports and, if the
   * class was changed, its new bytes.
   */

  class ResolutionState {
    String name;
    Schema schema;
    boolean derivedp;
    /**
     * Enumerations, not lists: each report can be read once, in order.
     */
    Enumeration errors;
    Enumeration warnings;
    /**
     * Set only by a successful strip or when the verifier reports a modification; otherwise stays
     * null.
     */
    byte[] newBytes;
    byte[] oldBytes;
    VerifierClass verifierClass;

    ResolutionState(String name, Schema schema, boolean derivedp,
        byte[] oldBytes) {
      this.name = name;
      this.schema = schema;
      this.derivedp = derivedp;
      this.oldBytes = oldBytes;
    }
    
    /**
     * Runs Mutable.stripAurora over the stored class file and keeps the rewritten file as
     * newBytes. Returns 0 on success and 1 if reading or rewriting fails, without recording an
     * error.
     */
    private int stripStatus() {
      try {
        ClassHandle handle = Handle.lookupClass(name, schema);
        Raw.Class raw = new Raw.Class(handle.inputStream());
        Mutable mutable = new Mutable(raw);
        mutable.stripAurora();
        newBytes = ((Dig)mutable).getRaw().classfile();
        return 0;
      } catch (IOException ex) {
        return 1;
      } catch (ToolException e) {
        return 1;
      }
    }

    /**
     * Strip mode is chosen whenever a source object named JAVA$RMJVM$SRC exists in the system
     * schema; the lookup is repeated for every class.
     */
    private boolean stripOnly() {
      SourceHandle s = Handle.lookupSource("JAVA$RMJVM$SRC", 
                                           Schema.systemSchema);
      return (s!=null);
    }
        
    /**
     * Status codes: 0 clean, 1 warnings, 2 failed or errors. 4 is added when the new signature
     * matches oldBytes, giving 4 or 5 but never 6. Derived classes skip verification and return 0.
     * In strip mode 1 means the strip failed rather than warnings.
     */
    int verificationStatus() {
      if (stripOnly()) {
        return stripStatus();
      }
      int result = 0;
      if (!derivedp) {
        try {
          ClassHandle handle = Handle.lookupClass(name, schema);
          ExternalEntityClassHandle e = new ExternalEntityClassHandle(handle, new QName(name));
          verifierClass = verifier.verifierClass(e);
          int c = categories;
          try {
            // A per-class compiler option set to "true" adds a flag bit for this class alone; a
            // failing option lookup leaves the default flags.
            if (CompilerOptions.get(name, "verifier_warn_only").equals("true")) {
              c |= 0x200;
            }
          } catch (SQLException ex) {}
          // verify takes the dotted form, so a/b/C becomes a.b.C.
          boolean ok = verifierClass.verify(name.replace('/', '.'), c);
          // Errors outrank warnings: status becomes 2 on a failed verify or any error list, and
          // warnings raise the status to 1 only when it is still 0.
          if (!ok) result = 2;
          if (verifierClass.getErrors() != null) {
            result = 2;
            errors = verifierClass.getErrors().elements();
          }
          if (verifierClass.getWarnings() != null) {
            warnings = verifierClass.getWarnings().elements();
            if (result < 1) result = 1;
          }
          VerifierCode[] codes = verifierClass.getCodes();
          // Every method body is optimized, and the current status is passed in so the optimizer
          // sees whether verification failed.
          for (int x=0; x<codes.length; x++)
            byteCodeOptimizer.optimize(codes[x], verifierClass, result);
          // Needed to free up the auxiliary data structures for GC
          for (int x=0; x<codes.length; x++)
            codes[x].resetAnalysis();
          // Checked after the optimizer has run, so the written bytes reflect the class as the
          // optimizer left it.
          if (verifierClass.isModified()) {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            verifierClass.write(bstream);
            bstream.close();
            newBytes = bstream.toByteArray();
          }
          // Skipped on failure or when no previous bytes were supplied; a parse failure of
          // oldBytes just leaves the +4 off. Example: warnings (1) with a matching signature
          // returns 5.
          if (result != 2 && oldBytes != null)
            try {
              Dig oldDig = new Dig(new Raw.Class(new ByteArrayInputStream(oldBytes)));
              Dig.Class newDig = verifierClass.getDigClass();
              if (ByteCodeOptimizer.equalSig(oldDig.getClazz(), newDig))
                result = result + 4;
            } catch (ToolException ignore) {
            }
        } catch (VerifierException ex) {
          // The exception becomes the sole error report, replacing any enumeration already set.
          noteError(ex);
          result = 2;
        } catch (IOException ex) {
          noteError(ex);
          result = 2;
        }
      }
      return result;
    }

    String getName() {
      return name;
    }

    byte[] getClassBytes() {
      return newBytes;
    }

    /**
     * Throwables are reported by their message, other objects by toString.
     */
    String getNextError() {
      String err = null;
      if (errors != null && errors.hasMoreElements()) {
        Object ex = errors.nextElement();
        if (ex instanceof Throwable) {
          err = ((Throwable)ex).getMessage();
          if (printStack) ((Throwable)ex).printStackTrace();
        } else {
          err = ex.toString();
        }
      }
      return err;
    }

    /**
     * Mirrors getNextError over the warnings enumeration.
     */
    String getNextWarning() {
      String warn = null;
      if (warnings != null && warnings.hasMoreElements()) {
        Object ex = warnings.nextElement();
        if (ex instanceof Throwable) {
          warn = ((Throwable)ex).getMessage();
          if (printStack) ((Throwable)ex).printStackTrace();
        } else {
          warn = ex.toString();
        }
      }
      return warn;
    }
    
    private void noteError(Exception ex) {
      Vector v = new Vector();
      v.addElement(ex);
      errors = v.elements();
    }
  }

  /**
   * Prints a label, then the bytes in hex, 16 per indented line. & 0xff turns negative bytes into
   * 0..255, and toHexString does not pad, so bytes 10 and -1 print as "a ff ".
   */
  private static void dumpArray(String name, byte[] bytes) {
    Db.output(name);
    Db.push();
    for (int x=0; x<bytes.length; x += 16) {
      StringBuffer accum = new StringBuffer();
      for (int y=0; y<16 && x+y<bytes.length; y++) {
        accum.append(Integer.toHexString(bytes[x+y] & 0xff));
        accum.append(' ');
      }
      Db.output(accum.toString());
    }
    Db.pop();
  }
}
