package org.pelvatro.io;

import java.io.Reader;

/**
 * A {@link Reader} that has no content: every read reports the end of the stream.
 */
public class EmptyReader extends Reader
{
	private static final EmptyReader INSTANCE = new EmptyReader();

	public static EmptyReader getInstance()
	{
		return INSTANCE;
	}

	private EmptyReader()
	{
	}

	@Override
	public int read(char[] cbuf, int off, int len)
	{
		return -1;
	}

	@Override
	public void close()
	{
	}
}
