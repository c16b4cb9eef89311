/*
 * Tests ProducerConsumer, which connects a Producer writing to an OutputStream with a Consumer
 * reading from an InputStream. The three tests copy a file through main, write two ranges of an
 * array and read them back, and make the producer throw. After run, consumerResult gives what
 * readFrom returned, and a producer exception must come out of run rather than leave it waiting.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProducerConsumerTest {

    @Test
    void copiesAFileExactly(@TempDir Path dir) throws Exception {
        byte[] data = new byte[20000];
        // A fixed seed gives the same random bytes on every run, so a copy error can be repeated.
        new java.util.Random(7).nextBytes(data);
        Path in = dir.resolve("in.bin");
        Path out = dir.resolve("out.bin");
        Files.write(in, data);
        PrintStream saved = System.out;
        // Whatever main prints is discarded; standard out is restored in finally.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            ProducerConsumer.main(new String[] { in.toString(), out.toString() });
        } finally {
            System.setOut(saved);
        }
        assertArrayEquals(data, Files.readAllBytes(out));
    }

    @Test
    void writeOfAnArrayRangeAtAnOffset() {
        final byte[] data = "0123456789".getBytes();
        ProducerConsumer pc = new ProducerConsumer(
            new ProducerConsumer.Producer() {
                public Object writeTo(OutputStream out) {
                    try {
                        // Writes bytes 4 to 6, then 8 and 9, so only "456" and "89" should arrive
                        // if offset and length are honored; close lets the reader reach end of
                        // stream.
                        out.write(data, 4, 3);
                        out.write(data, 8, 2);
                        out.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            },
            new ProducerConsumer.Consumer() {
                public Object readFrom(InputStream in) {
                    ByteArrayOutputStream got = new ByteArrayOutputStream();
                    byte[] buf = new byte[16];
                    int n;
                    try {
                        // Reads up to 16 bytes at a time until read returns -1.
                        while ((n = in.read(buf, 0, buf.length)) >= 0)
                            got.write(buf, 0, n);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return got.toString();
                }
            });
        pc.run();
        // Only the two written ranges arrive, in order.
        assertEquals("45689", pc.consumerResult());
    }

    @Test
    void aProducerFailureEndsTheRunWithItsException() {
        final ProducerConsumer pc = new ProducerConsumer(
            new ProducerConsumer.Producer() {
                public Object writeTo(OutputStream out) {
                    try {
                        // Writes one byte, then throws without ever closing the stream.
                        out.write('x');
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    throw new IllegalStateException("producer failed");
                }
            },
            new ProducerConsumer.Consumer() {
                public Object readFrom(InputStream in) {
                    try {
                        // Reads until end of stream, which this producer never signals by closing.
                        while (in.read() >= 0)
                            ;
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        // The preemptive timeout fails the test if run blocks waiting for an end of stream;
        // otherwise run must rethrow the producer's IllegalStateException.
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> assertThrows(IllegalStateException.class, pc::run));
    }
}
