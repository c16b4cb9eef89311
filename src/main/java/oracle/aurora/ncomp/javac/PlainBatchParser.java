/*
 * Gives each extension hook of BatchParser a body that returns null and reads no token.
 * RebindingBatchParser overrides the same hooks to look up bound extensions, so this class is the
 * variant that consults none.
 */
package oracle.aurora.ncomp.javac;

import java.io.IOException;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

public class PlainBatchParser extends BatchParser {

  protected Statement parseStatementExtension() throws SyntaxError, IOException {
    return (Statement) null;
  }

    protected Expression parseExpressionExtension() throws SyntaxError, IOException {
      return (Expression) null;
    }

    protected FieldDefinition parseFieldExtension() throws SyntaxError, IOException {
      return null;
    }

    protected Object parseTopLevelExtension() throws SyntaxError, IOException {
      return null;
    }

    protected Type parseTypeExtension() throws SyntaxError, IOException {
      return null;
    }

    protected Identifier identifierValueExtension() throws SyntaxError, IOException {
      return null;
    }
}
