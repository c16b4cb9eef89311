package oracle.aurora.ncomp.jvmc;

/**
 * Something that can be put in order against another of its kind: negative, zero or positive as
 * this comes before, with or after that.
 */
public interface Sortable
{
  int compareTo(Sortable that);
}
