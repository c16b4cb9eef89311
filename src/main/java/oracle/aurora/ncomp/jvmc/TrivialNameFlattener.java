package oracle.aurora.ncomp.jvmc;

/** A trivial mapper that replaces dots with the given character. */
final
class TrivialNameFlattener extends NameFlattener
{
    final String transform(String fullname, char replaceBy) {
        // Only dots are replaced; for example "a.b.C" with '_' gives "a_b_C".
        return fullname.replace('.', replaceBy);
    }
}
