/*
 * Emits a translated class set's initialization tables, taking from the translator's configuration
 * which consumer receives the classes. The interop initializer receives them only when static
 * linkage tables are needed. The incremental configuration file and DLL table C file receive them
 * only when dynamic linkage tables are needed; otherwise each builder gets an empty array.
 */
package oracle.aurora.ncomp.jvmc;

class PreTranslatedClassInitTablesBuilder {
    TranslatedClass [] classes;
    Translator translator;
    public PreTranslatedClassInitTablesBuilder(TranslatedClass [] classes,
                                               Translator translator)
    {
        this.classes = classes;
        this.translator = translator;
    }
    
    public void build()
    {
        // First, give the VMInteropApplicationInitializerBuilder the classes
        // it needs to register.
        TranslatedClass [] empty = new TranslatedClass [] {};
        TranslatedClass [] registerClasses = empty;
        TranslatedClass [] initClasses = empty;
        TranslationConfiguration tcfg = translator.getTranslationConfiguration();
        
        if (tcfg.needStaticLinkageTables())
            registerClasses = classes;
        if (tcfg.needDynamicLinkageTables())
            initClasses = classes;
    
        VMInteropApplicationInitializerBuilder vaiB =
            new VMInteropApplicationInitializerBuilder(registerClasses,
                                                       translator);
        translator.emit(vaiB.make());
        
        // Now, emit the incremental translation configuration and the
        // DLL table file.
        IncrementalTranslationConfigurationFileBuilder tcfB =
            new IncrementalTranslationConfigurationFileBuilder(initClasses, translator);
        // The configuration goes through the two-argument emit overload with a null second
        // argument, unlike the C sources emitted before and after it.
        translator.emit(tcfB.make(), null);
        translator.emit(tcfB.makeDLLTableCFile());
    }
}
