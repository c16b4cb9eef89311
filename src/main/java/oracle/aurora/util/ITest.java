package oracle.aurora.util;

/**
 * MaxSpecTest fixture: test(ITest, ITest) is more specific than test(Object, Object).
 */
interface ITest {
    void test(ITest a, ITest b);
    void test(Object a, Object b);
}
