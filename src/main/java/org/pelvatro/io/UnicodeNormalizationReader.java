/*
 * Streams the chars of the ICU-normalized form of an underlying Reader. ReaderIterator feeds the
 * Normalizer one char at a time from a small sliding buffer. read() splits each returned code
 * point into UTF-16 and holds a trail surrogate in tail for the next call. IOExceptions from the
 * reader cross the Normalizer wrapped in the unchecked IteratorIOException and are unwrapped
 * again. read(char[]), skip and ready share the same lock and tail state, and close sets in to
 * null, which ensureOpen then rejects.
 */
package org.pelvatro.io;

import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UCharacterIterator;
import com.ibm.icu.text.UTF16;

import java.io.IOException;
import java.io.Reader;
import java.text.CharacterIterator;

/** Behaves similar to java.text.Normalizer.normalize(CharSequence, java.text.Normalizer.Form)
 **/
public class UnicodeNormalizationReader extends ReusableFilterReader
{
	/**
	 * Must exceed ReaderIterator.BACK_CAPACITY of 2, or the constructor throws.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 16;

	protected Normalizer normalizer;
	/**
	 * Holds the pending trail surrogate of a supplementary code point. 0 means none, which works
	 * because 0 is never a surrogate.
	 */
	protected char tail;
	protected int bufferSize;

	public UnicodeNormalizationReader(Reader in) throws IOException
	{
		this(in, Normalizer.NFC, DEFAULT_BUFFER_SIZE);
	}

	public UnicodeNormalizationReader(Reader in, Normalizer.Mode mode) throws IOException
	{
		this(in, mode, DEFAULT_BUFFER_SIZE);
	}

	public UnicodeNormalizationReader(Reader in, Normalizer.Mode mode, int bufferSize) throws IOException
	{
		super(in);
		this.bufferSize = bufferSize;
		normalizer = new Normalizer(new ReaderIterator(in, bufferSize), mode, 0);
		tail = 0;
	}

	protected void ensureOpen() throws IOException
	{
		if (in == null)
			throw new IOException("Stream closed");
	}

	@Override
	public int read() throws IOException 
	{
		int cp;
		synchronized (lock)
		{
			ensureOpen();
			// A pending trail is handed out before the normalizer advances, so both halves of a
			// pair come out adjacent.
			if (tail != 0)
			{
				char ret = tail;
				tail = 0;
				return ret;
			}
			try {
				cp = normalizer.next();
			} catch (IteratorIOException e) {
				throw (IOException)e.getCause();
			}
			if (cp == Normalizer.DONE) return -1;
			// ICU returns 0 as the lead for a code point inside the BMP. Otherwise, for example,
			// U+10000 yields lead D800 now and trail DC00 on the next call.
			char lead = UTF16.getLeadSurrogate(cp);
			if (lead == 0)
				return (char)cp;
			tail = UTF16.getTrailSurrogate(cp);
			return lead;
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (off < 0 || len < 0 || off > cbuf.length || off+len > cbuf.length
				|| off+len < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		synchronized (lock)
		{
			ensureOpen();
			int i = 0;
			// Built on read(), so surrogate halves land in the buffer in order. It returns -1 only
			// when nothing at all was read.
			for ( ; i < len; ++i)
			{
				int c;
				if ((c = read()) != -1)
				{
					cbuf[off+i] = (char)c;
				}
				else
				{
					if (i == 0)
						return -1;
					else
						break;
				}
			}
			return i;
		}
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (n < 0L)
			throw new IllegalArgumentException("skip value is negative");

		synchronized (lock)
		{
			ensureOpen();
			long r = n;
			// Counts chars, so a supplementary code point takes two.
			while (r > 0)
			{
				if (read() == -1)
					break;
				--r;
			}
			return (n - r);
		}
	}

	@Override
	public boolean ready() throws IOException
	{
		synchronized (lock)
		{
			ensureOpen();
			// Reports true only while a trail surrogate is pending.
			if (tail != 0) return true;
			return false;
		}
	}

	@Override
	public boolean markSupported() { return false; }

	@Override
	public void mark(int readAheadLimit) throws IOException
	{
		throw new IOException("mark() not supported");
	}

	@Override
	public void reset() throws IOException
	{
		throw new IOException("reset() not supported");
	}

	@Override
	public void close() throws IOException
	{
		synchronized (lock)
		{
			if (in != null)
			{
				in.close();
				in = null;
				tail = 0;
			}
		}
	}

	@Override
	public void reset(Reader in) throws IOException
	{
		synchronized (this.lock) 
		{
			// The null check comes before any state changes, so a null leaves the old source in
			// place. Both the old lock and the new reader are held while the source, iterator and
			// tail are replaced.
			if (in == null) throw new NullPointerException();

			synchronized (in) 
			{
				super.reset(in);
				normalizer.setText(new ReaderIterator(in, this.bufferSize));
				tail = 0;
			}
		}
	}

	/**
	 * Serves as an unchecked carrier, because the UCharacterIterator methods the Normalizer calls
	 * cannot throw IOException.
	 */
	protected static class IteratorIOException extends RuntimeException
	{
		public IteratorIOException(IOException e)
		{
			super(e);
		}
	}

	protected static class ReaderIterator extends UCharacterIterator
	{
		private static final int BACK_CAPACITY = 2;

		private Reader reader;
		private char[] buffer;
		/**
		 * head is the last filled slot, cursor is the slot next() returns, and readIndex is the
		 * logical position counted from the start of input.
		 */
		private int head, cursor, readIndex;

		public ReaderIterator(Reader r, int bufferSize) throws IOException
		{
			if (bufferSize <= BACK_CAPACITY)
				throw new IllegalArgumentException("too small buffer size " + bufferSize);
			reader = r;
			buffer = new char[bufferSize];
			buffer[0] = '\uffff';
			head = cursor = 0;
			try {
				read1();
			} catch (IteratorIOException e) {
				throw (IOException)e.getCause();
			}
			cursor = 1; // point to first element
			readIndex = 0;
		}

		private void read1() throws IteratorIOException
		{
			if (buffer.length == head+1)
			{
				// When the last slot is filled, the newest BACK_CAPACITY chars move to the front.
				// Size 16 and head 15 give d = 14, so slots 14 and 15 become 0 and 1, and cursor
				// drops by 14.
				int d = head-BACK_CAPACITY+1;
				System.arraycopy(buffer, d, buffer, 0, buffer.length-d);
				head -= d;
				cursor -= d;
				if (cursor < 0) throw new UnsupportedOperationException("Unexpected call");
			}
			int c;
			try {
				c = reader.read();
			} catch (IOException e) {
				throw new IteratorIOException(e);
			}
			if (c < 0)
				buffer[++head] = '\uffff';
			else
				buffer[++head] = (char)c;
		}

		public CharacterIterator getCharacterIterator()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int current()
		{
			char ch = buffer[cursor];
			if (ch == '\uffff')
				return Normalizer.DONE;
			return ch;
		}

		public int currentCodePoint()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int getLength()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int getIndex()
		{
			return readIndex;
		}

		public int next()
		{
			// Chars between cursor and head are replayed without reading. At head, one more char
			// is read before the current one is returned, so the end sentinel is in place by the
			// time the cursor reaches it.
			if (cursor < head)
			{
				++readIndex;
				return buffer[cursor++];
			}
			else if (buffer[cursor] == '\uffff')
				return Normalizer.DONE;
			else
			{
				read1();
				++readIndex;
				return buffer[cursor++];
			}
		}

		@Override
		public int nextCodePoint()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int previous()
		{
			// Stepping back onto the start sentinel restores cursor and returns DONE. Going below
			// slot 0 throws.
			if (cursor > 0)
			{
				char ch = buffer[--cursor];
				if (ch == '\uffff')
				{
					++cursor;
					return Normalizer.DONE;
				}
				--readIndex;
				return ch;
			}
			else
				throw new UnsupportedOperationException("Unexpected call");
		}

		public int previousCodePoint()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public void setIndex(int index)
		{
			if (moveIndex(index-readIndex) != index)
				throw new IndexOutOfBoundsException();
		}

		public void setToLimit()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public void setToStart()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int getText(char[] fillIn, int offset)
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public String getText()
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		public int moveIndex(int delta)
		{
			// Backward moves clamp at index 0 and reach only chars still in the buffer. Forward
			// moves call next() until delta steps or DONE, so the result can fall short at end of
			// input, which setIndex turns into IndexOutOfBoundsException.
			if (delta == 0) return readIndex;

			if (delta < 0)
			{
				if (readIndex+delta < 0) delta = -readIndex;
				if (cursor+delta < 0) throw new UnsupportedOperationException("Unexpected call");
				cursor += delta;
				readIndex += delta;
			}
			else
			{
				// moving forward has to read from the underlying reader
				for (int i = 0; i < delta && next() != -1; i++) {}
			}
			return readIndex;
		}

		public int moveCodePointIndex(int delta)
		{
			throw new UnsupportedOperationException("Unexpected call");
		}

		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
	}
}
