package oracle.aurora.rdbms;

class HandleInput extends java.io.InputStream implements oracle.aurora.util.SeekableInputStream 
{
	Handle   handle;

	/**
	 * -1 means the total size has not been fetched yet; seek compares against this field directly,
	 * so it sees -1 until available() has run.
	 */
	int      total_available_ = -1;
	int      pos;
	boolean  closedp;
	boolean  forCompiler;

	public HandleInput (Handle h, boolean forCompiler) 
		throws java.io.IOException
	{
		handle = h;
		pos    = 0;
		closedp = false;
		this.forCompiler = forCompiler;
	}

	public HandleInput (Handle h)
		throws java.io.IOException
	{
		this(h, false);
	}

	public int read()
		throws java.io.IOException
	{
		int x=0;
		try 
		{
			// A null buffer with length 1 asks the native read for a single byte.
			x = read(null, 0, 1, null);
		}
		catch (KGEException e) 
		{
			// The message is amended with the calling method and the exception is rethrown
			// natively, so the return of x=0 below is not expected to be reached.
			e.amendMessageAndRethrow(this+".read()");
		}
		return x;
	}

	private native int read (byte[] b, int off, int len, String msg) 
		throws java.io.IOException, KGEException;

	public int read (byte[] b, int off, int len) 
		throws java.io.IOException
	{
		int x=0;
		try 
		{
			x = read(b, off, len, null);
		}
		catch (KGEException e) 
		{
			e.amendMessageAndRethrow(this+".read(byte[], int, int)");
		}
		return x;
	}

	private native int total_available(String msg)
		throws KGEException;

	private int total_available()
	{
		int x=0;
		try {
			x = total_available(null);
		}
		catch (KGEException e) {
			e.amendMessageAndRethrow(this+".total_available");
		}
		return x;
	}

	// The total size is fetched lazily and cached.
	public int available() 
	{
		if (total_available_ == -1)
			total_available_ = total_available();
		// Positions are ints, so sizes and positions above Integer.MAX_VALUE cannot be
		// represented.
		return total_available_ - pos;
	}

	public void seek(long position)
		throws java.io.IOException
	{
		if (position < 0)
			throw new java.io.IOException("Seek position cannot be negative");

		if (position > total_available_)
			throw new java.io.EOFException("Attempt to seek beyond end of stream");

		pos = (int)position;
	}

	// Clamps the step so the position stays within the stream.
	public long skip(long n)
	{
		// Negative steps may move backwards but never before position 0; for example, with pos 10
		// a skip of -25 becomes -10.
		if (n < -pos)
			n = -pos;
		else if (n > 0) {
			int a = available();
			if (n > a)
				n = a;
		}
		// Unlike InputStream.skip, a negative n moves the position backwards and is returned as a
		// negative count.
		pos += n;
		return n;
	}

	public void close() 
		throws java.io.IOException
	{
		close_();
	}

	private native void close_() 
		throws java.io.IOException;

};
