/*
 * Command-line entry point: builds a jvmc translation configuration from the arguments, then
 * translates the application with it.
 */
package oracle.aurora.ncomp.jvmc;

public
class Main {
  static
  public void main (String[] argv)
{
    TranslationConfiguration config=
	new TranslationConfiguration ("jvmc", argv);
    Translator translator= new Translator (config);
    Application application= new Application (config);

    translator.translate (application);
    return; }
  }
