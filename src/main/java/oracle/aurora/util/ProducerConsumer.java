package oracle.aurora.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Run a producer and a consumer as a pair of asynchronous threads
 * connected by a pair of streams.
 * <p>
 * The ProducerConsumer runs the producer and consumer by calling
 * <code>writeTo()</code> and <code>readFrom()</code> respectively.
 * It is generally most convenient to implement these methods as
 * anonymous inner classes.
 *
 */

public class ProducerConsumer {

    /**
     * The producer runs on its own thread, started when the consumer first needs data.
     */
    public static interface Producer{
	/**
	 * Run the producer.
	 * @param out The stream to write to, passed to the producer by the
	 * ProducerConsumer.
	 * @return An object made available through producerResult().
	 */
	public Object writeTo(OutputStream out);
    }

    public static interface Consumer{
	/**
       * Run the consumer.
       * @param in the stream to read from, passed to the consumer
       * by the ProducerConsumer.
       * @return An object made available through consumerResult().
       */
	
	public Object readFrom(InputStream in);
    }


    /**
     * Create a ProducerConsumer.
     * @param producer the job to be done by the producer
     * @param consumer the job to be done by the consumer
     */

    public ProducerConsumer(
	Producer producer, Consumer consumer)
    {
	this.producer = producer;
	this.consumer = consumer;
	buffer = new Buffer();
	pStream = new ProducerStream(this);
	cStream = new ConsumerStream(this);
    }


    /**
     * The consumer runs on the calling thread; the producer is joined afterwards, and a failure
     * caught on either side is rethrown here.
     */
    public void run() {
	RuntimeException rEx = null;
	Error eEx = null;
	try {
	    cResult = consumer.readFrom(cStream);
	    // Closing the consumer stream lets a still-writing producer fail with an IOException
	    // instead of waiting forever.
	    cStream.close();
	}
	catch (RuntimeException ex) {
	    consumerClosed = true;
	    runtimeException = ex;
	}
	catch (Error ex) {
	    consumerClosed = true;
	    errorException = ex;
	}
	if (pThread != null) {
	    try {
		synchronized (lock()) {
		    // Wakes a producer blocked in runConsumer so it can see consumerClosed and finish
		    // before the join.
		    lock().notify();
		}
		pThread.join();
	    }
	    catch (InterruptedException ignore) {}
	}
	if (runtimeException != null) {
	    throw runtimeException;
	}
	if (errorException != null) {
	    throw errorException;
	}
    }

    public Object producerResult() {
	return pResult;
    }

    public Object consumerResult() {
	return cResult;
    }

    /**
     * All hand-offs between the two threads use this object's monitor.
     */
    private Object lock() {return this;}

    Buffer buffer;
    boolean producerClosed;
    boolean consumerClosed;
    ProducerStream pStream;
    ConsumerStream cStream;
    Thread pThread;
    Producer producer;
    Consumer consumer;
    Object pResult;
    Object cResult;
    RuntimeException runtimeException;
    Error errorException;

/**
 * A buffer with one byte or a range of bytes from a buffer.
 */
static class Buffer {
    /**
     * Only one byte or one array range is held at a time; the producer waits until it is drained.
     */
    void fill(byte b) {
	this.b = b;
	oneInB = true;
	array = null;
    }
    void fill(byte[] array, int xFirst, int xEnd) {
	this.array = array;
	this.xFirst = xFirst;
	// Here xEnd is taken as a length; the end index, xFirst + xEnd, is clipped to the array length.
	if (xEnd + xFirst <= array.length) {
	    this.xEnd = xFirst + xEnd;
	}
	else {
	    this.xEnd = array.length;
	}
	oneInB = false;
    }
    boolean empty() {
	boolean a = array == null || xFirst >= xEnd;
	return a && !oneInB;
    }
    int count() {
	int c;
	if (oneInB) {
	    c = 1;
	}
	else if (array != null && xFirst < xEnd) {
	    c = xEnd - xFirst;
	}
	else {
	    c = 0;
	}
	return c;
    }
    byte getByte() {
	byte r;
	if (oneInB) {
	    r = b;
	    oneInB = false;
	}
	else if (array != null && xFirst < xEnd){
	    r = array[xFirst++];
	}
	else {
	    throw new RuntimeException();
	}
	return r;
    }
    void copy(byte[] to, int offset, int len) {
	if (len == 0) {
	    return;
	}
	else if (len == 1) {
	    to[offset] = getByte();
	}
	else  {
	    // Assumes len is no more than count(); callers pass min(len, count()).
	    System.arraycopy(array, xFirst, to, offset, len);
	    this.xFirst += len;
	}
    }
    void close() {
	array = null;
	oneInB = false;
    }
    byte[] array;
    int xFirst;
    int xEnd;
    boolean oneInB;
    byte b;
}


/**
 * OutputStream that goes with ProducerConsumer
 */
static class ProducerStream extends OutputStream {

    ProducerStream(ProducerConsumer owner) {
	this.owner = owner;
    }
    public void write(int b) throws IOException {
	synchronized (owner.lock()) {
	    if (owner.consumerClosed) {
		throw new IOException("Producer overran consumer");
	    }
	    // Each write waits until the consumer has drained the previous chunk, so one chunk is in
	    // flight at most.
	    while (!owner.buffer.empty()) {
		runConsumer();
	    }
	    owner.buffer.fill((byte)(b & 255));
	    runConsumer();
	}
    }
    public void write(byte[] b) throws IOException {
	write(b, 0, b.length);
    }
    public void write(byte[] b, int off, int len) throws IOException{
	synchronized (owner.lock()) {
	    if (owner.consumerClosed) {
		throw new IOException("Producer overran consumer");
	    }
	    while (!owner.buffer.empty()) {
		runConsumer();
	    }
	    owner.buffer.fill(b, off, len);
	    runConsumer();
	}
    }
      
    public void close() {
	synchronized (owner.lock()) {
	    if (!owner.producerClosed) {
		owner.producerClosed = true;
		runConsumer();
	    }
	}
    }
    /**
     * Marks the producer closed even if close was never called.
     */
    public void finalize() {
	owner.producerClosed = true;
    }
    private final ProducerConsumer owner;

    /**
     * Called with the lock held; wait releases it so the consumer can run.
     */
    void runConsumer() {
	// Wake the consumer and wait for it, unless it has closed
	owner.lock().notify();
	if (!owner.consumerClosed) {
	    try {
		owner.lock().wait();
	    }
	    catch (InterruptedException ignore) {}
	}
    }
}


/**
 * The InputStream that goes with ProducerConsumer.
 * <p>
 * <ol>
 * <li>A single read() call returns at most the bytes supplied by one
 * write call of the producer.
 * <li>The method available() returns zero if the producer's
 * writeTo() method has not yet written anything.
 * </ol>
 */
static class ConsumerStream extends InputStream {
    
    ConsumerStream(ProducerConsumer owner) {
	this.owner = owner;
    }
    public int read() {
	synchronized (owner.lock()){
	    getSome();
	    if (owner.buffer.empty()) {
		return -1;
	    }
	    return owner.buffer.getByte() & 0xFF;
	}
    }
    public int read(byte[] p) {
	return read(p, 0, p.length);
    }
    public int read(byte[] p, int offset, int len) {
	synchronized (owner.lock()) {
	    getSome();
	    int available = owner.buffer.count();
	    int use = (len > available ? available : len);
	    owner.buffer.copy(p, offset, use);
	    int result = use;
	    // -1 only when nothing was copied and the producer has finished; otherwise 0 may be
	    // returned.
	    if (result == 0 && owner.producerClosed) {
		result = -1;
	    }
	    return result;
	}
    }
    public int available() {
	synchronized(owner.lock()) {
	    return owner.buffer.count();
	}
    }
    public void close() {
	synchronized (owner.lock()) {
	    if (!owner.consumerClosed) {
		owner.consumerClosed = true;
		owner.buffer.close();
	    }
	}
    }
    public void finalize() {
	close();
    }
    
    /**
     * Fill the buffer, if possible
     */
    private void getSome() {
	while (!owner.producerClosed && owner.buffer.empty()) {
	    runProducer();
	}
    }
    /**
     * Called with the lock held; a dead producer thread counts as closed so getSome stops looping.
     */
    private void runProducer() {
	if (owner.pThread == null) {
	    owner.pThread = new ProducerThread(owner);
	    owner.pThread.start();
	}
	if (!owner.pThread.isAlive()) {
	    owner.producerClosed = true;
	}
	if (!owner.producerClosed) {
	    owner.lock().notify();
	    try {
		owner.lock().wait();
	    }
	    catch (InterruptedException ignore) {}
	}
    }
    
    private final ProducerConsumer owner;
}


static class ProducerThread extends Thread {
    
    ProducerThread(ProducerConsumer owner) {
	super("ProducerThread");
	this.owner = owner;
    }
    
    public void run() {
	try {
	    // Closing the stream after writeTo marks the end of data for the consumer.
	    owner.pResult = owner.producer.writeTo(owner.pStream);
	    owner.pStream.close();
	}
	catch (RuntimeException ex) {
	    owner.producerClosed = true;
	    owner.runtimeException = ex;
	}
	catch (Error ex) {
	    owner.producerClosed = true;
	    owner.errorException = ex;
	}
	finally {
	    synchronized (owner.lock()) {
		owner.lock().notify();
	    }
	}
    }
    
    private final ProducerConsumer owner;
}


/**
 * Test the ProducerConsumer interface by reading in an input file
 * and copying it to an output file with tests of several possible
 * runtime conditions.
 * <p>
 * This main takes two input parameters.  The first is the input file
 * name and the second is the output file name.
 */
public static void main(String[] argv) {
    final java.util.Random random = new java.util.Random();
    // Fixed seed makes the mix of write and read sizes repeat from run to run.
    random.setSeed(42);
    Producer p = new Producer() {
	public Object writeTo(OutputStream out) {
	    System.out.println("writeTo " + out);
	    try {
		InputStream in = new FileInputStream(argv[0]);
		try {
		byte[] buffer = new byte[4000];
		// Request sizes vary from 0 to 3998 bytes to exercise partial chunks.
		int n = in.read(buffer, 0, random.nextInt(3999));
		while (n >= 0) {
		    System.out.println("Producer writing " + n
				       + " bytes ");
		    // Write the buffer whole 90% of the time,
		    // otherwise a byte at a time
		    if (random.nextInt(10) <= 0) {
			for (int x = 0; x < n; ++x) {
			    out.write(buffer[x]);
			}
		    }
		    else {
			out.write(buffer, 0, n);
		    }
		    System.out.println("Producer continuing ");
		    n = in.read(buffer, 0, random.nextInt(3999));
		}
		System.out.println("Producer done");
		out.close();
		} finally {
		in.close();
		}
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	    System.out.println("Producer returning");
	    return null;
	}
    };

    Consumer c = new Consumer() {
	public Object readFrom(InputStream in) {
	    System.out.println("readFrom " + in);
	    try {
		// Read in bulk 80% of the time, otherwise
		// with calls to read(), a byte at a time
		OutputStream out = new FileOutputStream(argv[1]);
		try {
		byte[] buffer = new byte[4000];
		System.out.println("Consumer reading ");
		int n = r(in, buffer);
		while (n >= 0) {
		    System.out.println("Consumer continuing " +
				       "after reading " + n + " bytes ");
		    out.write(buffer, 0, n);
		    System.out.println("Consumer reading ");
		    n = r(in, buffer);
		}
		System.out.println("Consumer done");
		} finally {
		out.close();
		}
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	    System.out.println("Consumer returning");
	    return null;
	}
	int r(InputStream in, byte[] buffer) throws IOException {
	    int n;
	    // Bulk reads roughly 80% of the time, byte reads for the rest.
	    if (random.nextInt(10) > 1) {
		int want = random.nextInt(3999);
		n = in.read(buffer, 0, want);
	    }
	    else {
		int max = random.nextInt(20);
		int chr = 0;
		int x = 0;
		while (x < max && chr >= 0) {
		    chr = in.read();
		    if (chr >= 0) {
			buffer[x++] = (byte)chr;
		    }
		}
		n = x;
	    }
	    return n;
	}
    };

    ProducerConsumer pc = new ProducerConsumer(p, c);
    pc.run();
}
}
