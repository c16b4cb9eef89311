package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

class RawFactoryTest implements Raw.JavaConstants {

    static class Loader extends ClassLoader {
        java.lang.Class define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    @Test
    void buildsAClassThatTheVmRuns() throws Exception {
        RawFactory factory = new RawFactory();
        factory.setThis("gen/Hello");
        factory.setSuper("java/lang/Object");
        factory.setAccess(ACC_PUBLIC | ACC_SUPER);

        Raw.Constant objectInit = factory.constant(METHOD,
            factory.constant(CLASS, "java/lang/Object"),
            factory.constant(NAME_AND_TYPE, factory.constant(UTF8, "<init>"),
                             factory.constant(UTF8, "()V")));
        int xInit = factory.add(objectInit);
        byte[] init = {ALOAD_0, (byte) INVOKESPECIAL, (byte) (xInit >> 8), (byte) xInit,
                       (byte) 177 /*return*/};
        factory.addMethod(ACC_PUBLIC, "<init>", "()V", new Raw.Code(1, 1, init, null, null), null);

        int xGreeting = factory.addConstant(STRING, "hello from RawFactory");
        byte[] greet = {19 /*ldc_w*/, (byte) (xGreeting >> 8), (byte) xGreeting,
                        (byte) 176 /*areturn*/};
        factory.addMethod(ACC_PUBLIC | ACC_STATIC, "greet", "()Ljava/lang/String;",
                          new Raw.Code(1, 0, greet, null, null), null);
        // the same constant again is the same pool entry
        assertEquals(xGreeting, factory.addConstant(STRING, "hello from RawFactory"));

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        factory.toRaw().output(new DataOutputStream(b));
        java.lang.Class c = new Loader().define("gen.Hello", b.toByteArray());
        Method m = c.getMethod("greet");
        assertEquals("hello from RawFactory", m.invoke(null));
        assertEquals(c, c.getConstructor().newInstance().getClass());
    }
}
