package oracle.aurora.classverifier;

import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.tools.ToolException;

/**
 * A class file that can be changed in place. Only what the server's
 * class handles need of it is here: stripAurora, which takes out of the
 * class, its fields and its methods the attributes that the class file
 * format does not define, so that what is left is a plain class file.
 */

public class Mutable extends Dig {

    static final String[] standardAttributes = {
	"ConstantValue", "Code", "StackMapTable", "Exceptions", "InnerClasses",
	"EnclosingMethod", "Synthetic", "Signature", "SourceFile",
	"SourceDebugExtension", "LineNumberTable", "LocalVariableTable",
	"LocalVariableTypeTable", "Deprecated", "RuntimeVisibleAnnotations",
	"RuntimeInvisibleAnnotations", "RuntimeVisibleParameterAnnotations",
	"RuntimeInvisibleParameterAnnotations", "RuntimeVisibleTypeAnnotations",
	"RuntimeInvisibleTypeAnnotations", "AnnotationDefault", "BootstrapMethods",
	"MethodParameters", "Module", "ModulePackages", "ModuleMainClass",
	"NestHost", "NestMembers", "Record", "PermittedSubclasses"
    };

    public Mutable(Raw.Class raw) throws ToolException {
	super(raw);
    }

    public void stripAurora() {
	Raw.Class raw = getRaw();
	raw.attributeCount = strip(raw.attributes, raw.attributeCount);
	for (int x = 0; x < raw.fieldCount; x++) {
	    Raw.Member f = raw.fields[x];
	    f.attributeCount = strip(f.attributes, f.attributeCount);
	}
	for (int x = 0; x < raw.methodCount; x++) {
	    Raw.Member m = raw.methods[x];
	    m.attributeCount = strip(m.attributes, m.attributeCount);
	}
    }

    /**
     * Moves the standard attributes to the front; returns how many there are.
     */
    int strip(Raw.Attribute[] attributes, int count) {
	int kept = 0;
	for (int x = 0; x < count; x++) {
	    String name = (String) getRaw().constantPool[attributes[x].nameIndex].info;
	    for (int s = 0; s < standardAttributes.length; s++) {
		if (standardAttributes[s].equals(name)) {
		    attributes[kept++] = attributes[x];
		    break;
		}
	    }
	}
	return kept;
    }
}
