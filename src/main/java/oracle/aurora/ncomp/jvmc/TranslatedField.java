package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;

/**
 * Translation state of a member of a translated class.  It is attached to its FieldDefinition
 * (FieldDefinition.getProperties), so the member found in a constant pool leads back to it.
 */
public
class TranslatedField {

    private FieldDefinition field;
    private TranslatedClass translatedClass;

    public
    TranslatedField(FieldDefinition field, TranslatedClass tc) {
        this.field = field;
        this.translatedClass = tc;
        field.setProperties(this);
    }

    public  FieldDefinition getField()
    { return field; }

    public  TranslatedClass getTranslatedClass()
    { return translatedClass; }
}
