/*
 * Extends the lookahead reader with two BitSets, each addressed circularly from its own base, for
 * converting between code-point and code-unit positions in the lookahead queue. Each char that
 * read() takes from the queue advances the bases through shiftSupplementary and shiftSurrogate. A
 * base past Integer.MAX_VALUE wraps to 0, so a range that crosses the wrap is counted in two
 * pieces.
 */
package org.pelvatro.io;

import java.io.IOException;
import java.io.Reader;
import java.util.BitSet;

public class CodePointReader extends LookaheadReader
{
	protected int supplementaryBase = 0;
	protected int surrogateBase = 0;

	protected BitSet isSupplementaryCodePoint;
	protected BitSet isValidHightSurrogate;

	protected int countCodePoint = 0;

	/**
	 * Counts the set bits of isSupplementaryCodePoint from supplementaryBase over index places and
	 * adds index. For example, base 0 with a bit at 1 and index 3 gives 1 + 3 = 4. Index 0 maps to
	 * 0.
	 */
	public int codePoint2CodeUnit(int index)
	{
		if (index < 0 || index >= countCodePoint)
			throw new IndexOutOfBoundsException();
		if (index == 0)
			return 0;
		// This is a long so that base plus index cannot overflow before the wrap test.
		long end = supplementaryBase + (long)index;
		if (end > Integer.MAX_VALUE)
		{
			end = end-Integer.MAX_VALUE;
			return (isSupplementaryCodePoint
								.get(supplementaryBase, Integer.MAX_VALUE)
								.cardinality()) + 
						(isSupplementaryCodePoint
								.get(0, (int)end)
								.cardinality()) + index;
		}
		return (isSupplementaryCodePoint
							.get(supplementaryBase, (int)end)
							.cardinality()) + index;
	}

	public int codeUnit2CodePoint(int index)
	{
		if (index < 0 || index >= queue.length())
			throw new IndexOutOfBoundsException();
		if (index == 0)
			return 0;
		long end = surrogateBase + (long)index;
		if (end > Integer.MAX_VALUE)
		{
			end = end-Integer.MAX_VALUE;
			return (isSupplementaryCodePoint
								.get(supplementaryBase, Integer.MAX_VALUE)
								.cardinality()) + 
						(isSupplementaryCodePoint
								.get(0, (int)end)
								.cardinality()) + index;
		}
		// Subtracts the isValidHightSurrogate bits set in the span from the code-unit index.
		return index-(isValidHightSurrogate
							.get(surrogateBase, (int)end)
							.cardinality());
	}

	public CodePointReader(Reader in)
	{
		this(in, 4);
	}

	public CodePointReader(Reader in, int initCapacity)
	{
		super(in, initCapacity);
		isSupplementaryCodePoint = new BitSet();
		isValidHightSurrogate = new BitSet();
	}

	@Override
	public int read() throws IOException
	{
		// The bases move only when a queued char is consumed. A read served straight from the
		// underlying reader leaves them untouched.
		if (!queue.isEmpty())
		{
			char c = (char)super.read();
			shiftSupplementary(c);
			shiftSurrogate(c);
			return c;
		}
		else
			return super.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (!queue.isEmpty())
		{
			int n = super.read(cbuf, off, len);
			if (n > 0)
				throw new UnsupportedOperationException();
			return n; 
		}
		else
			return super.read(cbuf, off, len);
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (!queue.isEmpty())
		{
			long actual = super.skip(n);
			if (actual > 0)
				throw new UnsupportedOperationException();
			return actual; 
		}
		else
			return super.skip(n);
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		throw new UnsupportedOperationException();
	}

	@Override
	public int lookahead(int index) throws IOException
	{
		int c = super.lookahead(index);
		if (c != -1)
			throw new UnsupportedOperationException();
		return c;
	}

	@Override
	public int lookaheadCodePoint(int index) throws IOException
	{
		if (index < 0) throw new IllegalArgumentException();
		throw new UnsupportedOperationException();
	}

	private void shiftSupplementary(char c)
	{
		// If c is a high surrogate and the queue's elementc() is a low surrogate, the bit at the
		// base is cleared and the base stays. Otherwise the base moves one place, wrapping to 0,
		// and countCodePoint drops by one.
		if (!queue.isEmpty()
				&& Character.isHighSurrogate(c)
				&& Character.isLowSurrogate(queue.elementc()))
		{
			isSupplementaryCodePoint.clear(supplementaryBase);
		}
		else
		{
			if (supplementaryBase == Integer.MAX_VALUE)
				supplementaryBase = 0;
			else
				supplementaryBase++;
			countCodePoint--;
		}
	}

	private void shiftSurrogate(char c)
	{
		if (surrogateBase == Integer.MAX_VALUE)
			surrogateBase = 0;
		else
			surrogateBase++;
	}
}
