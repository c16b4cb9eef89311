package oracle.aurora.classverifier;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.ExternalEntity;

/**
 * What a class loader's verifier shares: the way from an entity to the
 * finder of the classes it refers to, and from a loaded class to its
 * entity. The environment hands in the callback that knows both.
 */

public class ClassLoaderVerifierCommon {

    public interface Callback {
	public ClassFinder finderFor(ExternalEntity e);
	public ExternalEntity externalEntityFor(Class clazz);
    }

    Callback callback;

    public ClassLoaderVerifierCommon(Callback callback) {
	this.callback = callback;
    }
}
