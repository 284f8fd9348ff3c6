/*
 * Wraps a Reader with a CharQueue of chars fetched ahead, so callers can peek at chars or code
 * points by position before consuming them. Every read, skip and ready call drains the queue
 * before touching the underlying reader, which keeps chars in their original order. lookahead
 * appends to the queue by reading the underlying reader directly. The code-point methods join a
 * high surrogate with a following low surrogate and pass unpaired surrogates through as single
 * values. mark and reset() are refused.
 */
package org.pelvatro.io;

import java.io.IOException;
import java.io.Reader;

import org.pelvatro.util.CharQueue;

public class LookaheadReader extends ReusableFilterReader
{
	/**
	 * Holds chars already taken from in but not yet returned; they come before anything still in
	 * in.
	 */
	protected CharQueue queue;

	public LookaheadReader(Reader in) 
	{
		this(in, 2);
	}

	public LookaheadReader(Reader in, int initCapacity) 
	{
		super(in);
		queue = new CharQueue(initCapacity);
	}

	@Override
	public int read() throws IOException
	{
		if (!queue.isEmpty())
			return queue.removec();
		else
			return super.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (!queue.isEmpty())
		{
			int n = queue.copy(cbuf, off, len);
			queue.remove(n);
			if (n >= len)
				return n;
			else
			{
				int n2 = super.read(cbuf, off+n, len-n);
				// When the underlying reader is at its end after queued chars were copied, only
				// those chars are counted and -1 is not returned.
				if (n2 == -1)
					return n;
				return n+n2;
			}
		}
		else
			return super.read(cbuf, off, len);
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (!queue.isEmpty())
		{
			int qlen = queue.length();
			// For example, with three queued chars and n = 5, the queue is cleared, up to 2 chars
			// are skipped underneath, and 3 is added to that count.
			if (n <= qlen)
			{
				queue.remove((int)n);
				return n;
			}
			queue.clear();
			return super.skip(n-qlen) + qlen;
		}
		else
			return super.skip(n);
	}

	@Override
	public boolean ready() throws IOException
	{
		if (!queue.isEmpty()) return true;
		return super.ready();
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
		super.close();
		queue.clear();
		queue.trimToSize();
	}

	@Override
	public void reset(Reader in) throws IOException
	{
		super.reset(in);
		queue.clear();
	}

	public void reset(Reader in, int capacity) throws IOException
	{
		super.reset(in);
		queue.clear();
		queue.trimTo(capacity);
	}

	public int lookahead(int index) throws IOException
	{
		if (index < 0) throw new IllegalArgumentException();

		// n is how many chars must still be fetched for the queue to reach index. Queue length 2
		// and index 4 give n = 3, and buf[n-1] is then the char at index. At end of input -1 is
		// returned, and any chars fetched before that stay queued.
		int n = index-queue.length()+1;
		if (n <= 0)
			return queue.charAt(index);

		char[] buf = new char[n];
		for (int off=0, len=n; ;)
		{
			int r = super.read(buf, off, len);
			if (r == -1) return -1;
			queue.offer(buf, off, r);
			if (r >= len)
				break;
			off += r;
			len -= r;
		}
		return buf[n-1];
	}

	public int readCodePoint() throws IOException
	{
		int ch1;
		int ch2;

		// Uses this.read() so that an overriding subclass sees the consumption. The second char is
		// consumed only when it is a low surrogate pairing with ch1.
		if ((ch1 = this.read()) != -1) 
		{
			if (Character.isHighSurrogate((char) ch1))
			{
				if (((ch2 = lookahead(0)) != -1)) 
				{
					if (Character.isLowSurrogate((char) ch2))
					{
						this.read();
						return Character.toCodePoint((char) ch1, (char) ch2);
					}
				}
			}
		}

		return ch1;
	}

	public int lookaheadCodePoint() throws IOException
	{
		int ch1;
		int ch2;

		if ((ch1 = lookahead(0)) != -1) 
		{
			if (Character.isHighSurrogate((char) ch1))
			{
				if (((ch2 = lookahead(1)) != -1)) 
				{
					if (Character.isLowSurrogate((char) ch2))
					{
						return Character.toCodePoint((char) ch1, (char) ch2);
					}
				}
			}
		}

		return ch1;
	}

	public int lookaheadCodePoint(int index) throws IOException
	{
		int ch1;
		int ch2;
		int cpi = 0;

		if (index < 0) throw new IllegalArgumentException();

		// i walks chars and cpi counts code points, and a pair advances i by two. For example, the
		// chars a, high, low, b with index 2 return b.
		for (int i = 0; ; ++i, ++cpi)
		{
			if ((ch1 = lookahead(i)) == -1)
				return -1;
			else if (Character.isHighSurrogate((char) ch1))
			{
				ch2 = lookahead(i+1);
				if (ch2 == -1)
				{
					if (cpi == index)
						return ch1;
					return -1;
				}
				if (Character.isLowSurrogate((char) ch2))
				{
					if (cpi == index)
						return Character.toCodePoint((char) ch1, (char) ch2);
					++i;
					continue;
				}
				if (cpi == index)
					return ch1;
			}
			else
			{
				if (cpi == index)
					return ch1;
			}
		}
	}

	public int lookaheadCodePoint2(int index) throws IOException
	{
		if (index < 0) throw new IllegalArgumentException();
		int len = queue.length();
		// The queue is scanned as a CharSequence. If index lies beyond its code points, index -
		// ncp more chars are fetched, the fewest that could hold it, and this repeats until enough
		// are present.
		int ncp = Character.codePointCount(queue, 0, len);
		if (index < ncp)
			return Character.codePointAt(queue, Character.offsetByCodePoints(queue, 0, index));

		for (;;)
		{
			int k = index - ncp;
			if (lookahead(len+k) == -1)
				return -1;
			// pull in the low surrogate that may follow a trailing high surrogate
			if (Character.isHighSurrogate(queue.charAt(queue.length()-1)))
				lookahead(len+k+1);
			ncp += Character.codePointCount(queue, len, queue.length());
			len = queue.length();
			if (index < ncp)
				return Character.codePointAt(queue, Character.offsetByCodePoints(queue, 0, index));
		}
	}

	/**
	 * Works only on chars already queued; nothing is fetched.
	 */
	public int offsetsByCodePoints(int index, int codePointOffset)
	{
		return Character.offsetByCodePoints(queue, index, codePointOffset);
	}

	public int codePointAt(int index)
	{
		return Character.codePointAt(queue, index);
	}

	public long skipCodePoint(long n) throws IOException
	{
		int ch1;
		int ch2;
		int cpn = 1;

		if (n < 0) throw new IllegalArgumentException();
		if (n == 0) return 0;

		// Counts code points the way lookaheadCodePoint(int) does, with cpn starting at 1, then
		// skips the chars covering the first n. The result is a char count: n = 2 over a, high,
		// low skips 3. At end of input it skips whatever was found.
		for (int i = 0; ; ++i, ++cpn)
		{
			if ((ch1 = lookahead(i)) == -1)
				return skip(i);
			else if (Character.isHighSurrogate((char) ch1))
			{
				ch2 = lookahead(i+1);
				if (ch2 == -1)
					return skip(i+1);
				if (Character.isLowSurrogate((char) ch2))
					if (cpn == n)
						return skip(i+2);
					else
						++i;
				else if (cpn == n)
					return skip(i+1);
			}
			else if (cpn == n)
				return skip(i+1);
		}
	}
}
