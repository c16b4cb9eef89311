/*
 * Simplifies statement trees in place. Within each compound statement, expression statements that
 * are not visible are dropped, other non-null statements are streamlined recursively and kept, and
 * a trailing compound statement is spliced into its parent. An if statement's compound else branch
 * is dropped if it is invisible after streamlining. Changes are made through setStatements and
 * setIfFalse.
 */
package oracle.aurora.ncomp.tree.walkers;

import java.util.Stack;

import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.NaryStatement;
import oracle.aurora.ncomp.tree.Statement;

public class StreamlineStatementFlow extends DefaultWalker {
    public Statement follow(Statement stat) {

        Object decl;

        decl = stat;
        if (decl != null && decl instanceof IfStatement) {
            IfStatement ifstat = (IfStatement)stat;
            // The then branch is streamlined through its own traverse but is never removed.
            ifstat.getIfTrue().traverse(this);
            decl = ifstat.getIfFalse();
            if (decl != null && decl instanceof CompoundStatement) {
                CompoundStatement cstat = (CompoundStatement)decl;
                cstat.traverse(this);
                // Visibility is checked only after the branch has been streamlined.
                if (!cstat.isVisible()) ifstat.setIfFalse(null);
            }
            return ifstat;
        }

        decl = stat;
        if (decl != null && decl instanceof CompoundStatement) {
            NaryStatement cstat = (CompoundStatement)stat;
            Statement[] stats = cstat.getStatements();
            if (stats != null) {
                Stack ins = new Stack();
                for (int i = 0; i < stats.length; i++) {
                    Statement theStat = stats[i];
                    decl = theStat;
                    // Expression statements are kept or dropped by visibility alone and are not
                    // traversed.
                    if (decl != null && decl instanceof ExpressionStatement) {
                        ExpressionStatement estat = (ExpressionStatement)theStat;
                        if (estat.isVisible()) {
                            ins.push(estat);
                        }
                        continue;
                    }
                    if (theStat != null) {
                        theStat.traverse(this);
                        ins.push(theStat);
                    }
                }

                // Flatten a trailing compound statement into this one.
                if (!ins.empty()) {
                    // Only the last statement is flattened, and only one level deep; its contents
                    // were already streamlined when that block was traversed. For example, [a, {b,
                    // c}] becomes [a, b, c].
                    Object obj = ins.peek();
                    decl = obj;
                    if (decl != null && decl instanceof CompoundStatement) {
                        NaryStatement tstat = (CompoundStatement)obj;
                        ins.pop();
                        for (int i = 0; i < tstat.getStatements().length; i++) {
                            ins.push(tstat.getStatements()[i]);
                        }
                    }
                }

                Statement[] newStats = new Statement[ins.size()];
                // Stack keeps push order, so copyInto returns the kept statements in their
                // original order.
                ins.copyInto(newStats);
                cstat.setStatements(newStats);
                return cstat;
            }
            return cstat;
        }

        return super.follow(stat);
    }
}
