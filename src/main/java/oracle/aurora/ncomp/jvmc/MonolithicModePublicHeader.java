/*
 * Builds exactly as LayoutAndAccessorsPublicHeader does; makePrototype and cloneNewPublicHeader
 * each return a new instance of this class.
 */
package oracle.aurora.ncomp.jvmc;

public class MonolithicModePublicHeader extends LayoutAndAccessorsPublicHeader {
    protected MonolithicModePublicHeader() { }
    
    public static PublicHeader makePrototype() {
        return new MonolithicModePublicHeader();
    }
    
    public PublicHeader cloneNewPublicHeader() {
        return new MonolithicModePublicHeader();
    }
    
    public void build(TranslatedClass tc, Translator translator) {
        super.build(tc, translator);
    }
}
