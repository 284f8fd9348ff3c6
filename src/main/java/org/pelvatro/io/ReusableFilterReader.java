/*
 * Lets the source be swapped in place; reset(Reader) also makes the new reader the lock object.
 */
package org.pelvatro.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class ReusableFilterReader extends FilterReader
{
	public ReusableFilterReader(Reader in)
	{
		super(in);
	}

	public void reset(Reader in) throws IOException
	{
		synchronized (lock)
		{
			this.in = in;
			this.lock = in;
		}
	}
}
