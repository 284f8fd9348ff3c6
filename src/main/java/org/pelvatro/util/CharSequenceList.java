/*
 * Treats an ordered list of character sequences as one concatenated sequence without joining them.
 * Lookups such as length, charAt and getChars walk the segments from the head, summing lengths to
 * map an overall index to a segment and an offset inside it. Appends add segments by reference,
 * and read drains characters from the front, shrinking or dropping segments as they are used up.
 */
package org.pelvatro.util;

import java.io.IOException;
import java.nio.CharBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CharSequenceList extends LinkedList<CharSequence> implements CharSequence, Appendable, Readable {

    private static final long serialVersionUID = 5793764023642918255L;

    public CharSequenceList() {
        super();
    }
    
    public CharSequenceList(CharSequence csq) {
    	super();
        add(csq);
    }
    
    public CharSequenceList(List<CharSequence> list) {
    	super(list);
    }

    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
    	if (dst == null)
    		throw new NullPointerException();
    	if (srcBegin < 0 || srcEnd < 0 || srcBegin > srcEnd)
    		throw new IndexOutOfBoundsException();
		if (dstBegin < 0 || dstBegin + (srcEnd-srcBegin) > dst.length)
			throw new IndexOutOfBoundsException();
        // start and end bound the current segment in overall positions. E.g. segments "ab", "cde",
        // "f" with range 1 to 5: "ab" gives "b", then "cde" holds the end of the range and the
        // method returns with "bcde".
        int offset = dstBegin;
        int start = 0;
        Iterator<CharSequence> it = iterator();
        while (it.hasNext()) {
        	CharSequence csq = it.next();
			int end = start + csq.length();
			if (srcBegin >= end) {
				start = end;
				continue;
			}
			if (srcEnd <= end) {
				copy(csq, srcBegin-start, srcEnd-start, dst, offset);
				return;
			}
			copy(csq, srcBegin-start, end-start, dst, offset);
			offset += end - srcBegin;
			start = end;
			// After the first partial segment, whole segments are copied until one holds srcEnd;
			// running out of segments means the range passed the total length.
			while (true) {
				if (!it.hasNext())
					throw new IndexOutOfBoundsException();
				csq = it.next();
				end = start + csq.length();
				if (srcEnd <= end) {
					copy(csq, 0, srcEnd-start, dst, offset);
					return;
				}
				copy(csq, 0, csq.length(), dst, offset);
				offset += csq.length();
				start = end;
			}
        }
        // Reached when srcBegin lies at or past the end of all segments; only an empty range
        // ending exactly at the total length passes.
        if (srcEnd > start)
        	throw new IndexOutOfBoundsException();
    }
    
    public static void copy(CharSequence src, int srcBegin, int srcEnd,
    							   char[] dest, int destBegin) {
    	if (src == null || dest == null)
    		throw new NullPointerException();
    	if (srcBegin < 0 || srcEnd < 0 || srcBegin > srcEnd || srcEnd > src.length())
    		throw new IndexOutOfBoundsException();
		if (destBegin < 0 || destBegin + (srcEnd-srcBegin) > dest.length)
			throw new IndexOutOfBoundsException();
        // String, StringBuilder and StringBuffer sources are copied in bulk with their own
        // getChars.
        if (src instanceof String) {
            ((String) src).getChars(srcBegin, srcEnd, dest, destBegin);
            return;
        }
        if (src instanceof StringBuilder) {
            ((StringBuilder) src).getChars(srcBegin, srcEnd, dest, destBegin);
            return;
        }
        if (src instanceof StringBuffer) {
            ((StringBuffer) src).getChars(srcBegin, srcEnd, dest, destBegin);
            return;
        }
        // とにかく1文字ずつ転送
        int d = destBegin;
        for (int i = srcBegin; i < srcEnd; ++i)
            dest[d++] = src.charAt(i);
    }
    
    public char charAt(int index) {
		if ( index < 0 )
			throw new IndexOutOfBoundsException();
		// count is the overall position where the current segment starts; empty segments are
		// stepped over.
		int count = 0;
    	for (CharSequence csq : this) {
    		int ncount = count + csq.length();
    		if ( index < ncount)
    			return csq.charAt(index - count);
    		count = ncount;
    	}
    	throw new IndexOutOfBoundsException();
    }
    
    public int length() {
    	int count = 0;
		for (CharSequence csq : this)
			count += csq.length();
		return count;
	}

	public CharSequence subSequence(int start, int end) {
		if (start < 0 || end < 0 || start > end)
			throw new IndexOutOfBoundsException();
		int len = length();
		if (end > len)
    		throw new IndexOutOfBoundsException();
		// Fills a CharArray through copy, which reads this list one charAt at a time, and sets its
		// count field directly; the result is a copy, not a view.
		CharArray ca = new CharArray(len);
		copy(this, start, end, ca.value, 0);
		ca.count = end - start;
		return ca;
	}

	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder(length());
    	for (CharSequence csq : this)
    		sb.append(csq);
    	return sb.toString();
    }

// Appendable
    public Appendable append(char c) throws IOException {
        // Each char becomes its own one-character segment.
        addLast(String.valueOf(c));
        return this;
    }
    public Appendable append(CharSequence csq) throws IOException {
        if (csq == null)
         	return append("null");
        // Stores the reference itself, so later changes to a mutable sequence show through the
        // list.
        add(csq);
        return this;       
    }
    
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        // Null gives the sub-range of "null", so start and end are checked against that
        // four-character text.
        if (csq == null)
            return append("null", start, end);
       	return append(csq.subSequence(start, end));       
    }

// Readable
	public int read(CharBuffer cb) throws IOException {
		int len = 0;
		// what is read is taken off the list
		for (ListIterator<CharSequence> it = listIterator(); it.hasNext() && cb.hasRemaining(); ) {
			CharSequence csq = it.next();
			// A CharBuffer segment is drained by advancing its position; its length is what
			// remains, so it reaches 0 once drained.
			if (csq instanceof CharBuffer) {
				CharBuffer src = (CharBuffer)csq;
				int n = Math.min(src.remaining(), cb.remaining());
				for (int i = 0; i < n; ++i)
					cb.put(src.get());
				len += n;
			}
			else if (csq instanceof Readable) {
				int ret = ((Readable)csq).read(cb);
				if (ret != -1)
					len += ret;
			}
			else {
				int n = Math.min(csq.length(), cb.remaining());
				for (int i = 0; i < n; ++i)
					cb.put(csq.charAt(i));
				len += n;
				// Plain sequences cannot consume characters themselves, so each is replaced by its
				// unread tail.
				it.set(csq = csq.subSequence(n, csq.length()));
			}
			if (csq.length() == 0)
				it.remove();
		}
		// -1 means end only when nothing was read and no segments remain; a cb with no room and
		// text left gives 0.
		if (len == 0 && isEmpty())
			return -1;
		return len;
	}
}
