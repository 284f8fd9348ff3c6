/*
 * A Reader over one contiguous run of a shared LookaheadReader, ending wherever the subclass's
 * carryon() declines the next sequence. A sequence is one code point plus the combining characters
 * after it; it is staged in the queue by lookahead, so nothing is consumed until it is accepted.
 * Each character returned from the queue is matched by one read() on the whole reader, which keeps
 * the queue equal to the unconsumed lookahead prefix. A caller calls start() to begin a run and
 * then reads until -1. The declined sequence is left unread on the whole reader for the next run.
 */
package org.pelvatro.lucene.analysis;

import com.ibm.icu.impl.UCharacterProperty;
import com.ibm.icu.text.UTF16;

import java.io.IOException;
import java.io.Reader;

import org.pelvatro.io.LookaheadReader;
import org.pelvatro.lang.CharacterUtils;
import org.pelvatro.util.CharQueue;

/**
 * A common implementation of sub-sequence of a whole {@link Reader}.
 * 
 */
public abstract class SubReader extends Reader {
  /**
   * The queue is trimmed back to this capacity on reset.
   */
  private static final int DEFAULT_INITIAL_CAPACITY = 2;
  protected LookaheadReader whole;
  /**
   * Once set, read returns -1 until start() or reset() clears it.
   */
  private boolean atEOS;
  /**
   * Staged characters that are still unread on the whole reader, head first.
   */
  protected final CharQueue queue;
  // buffer for creating code point
  private char[] surrogates;

  /**
   * Create a new SubReader.
   * @param reader the whole reader
   */
  protected SubReader(LookaheadReader reader) {
    whole = reader;
    atEOS = false;
    queue = new CharQueue(DEFAULT_INITIAL_CAPACITY);
    // Holds up to two UTF-16 units, enough for Character.toChars of any code point.
    surrogates = new char[2];
  }

  /**
   * Reset with whole reader to be processed.
   * 
   * @param reader new whole reader
   */
  public void reset(LookaheadReader reader) {
    whole = reader;
    atEOS = false;
    // The queue is emptied before trimming so stale lookahead from the old reader cannot leak into
    // the new one.
    queue.clear();
    queue.trimTo(DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Get a first code point of content in queue.
   * 
   * @return the first code point of queue
   */
  protected int getFirstCodePoint() {
    // The queue must be non-empty. A lead surrogate without a following trail surrogate is
    // returned as its own char value.
    char ch1 = queue.charAt(0);
    if (UTF16.isLeadSurrogate(ch1) && (1 < queue.length())) {
      char ch2 = queue.charAt(1);
      if (UTF16.isTrailSurrogate(ch2)) {
        return UCharacterProperty.getRawSupplementary(ch1, ch2);
      }
    }
    return ch1;
  }

  /**
   * Retrieve the next code point after the content of queue and merge the
   * rest of combining character sequence. This method always preserves the
   * previous sequence, enable successive call.
   * 
   * @return <code>false</code> if the next code point was not found in whole
   *         reader.
   * @throws IOException if an error occurred while reading on whole input
   */
  protected boolean loadNextSequence() throws IOException {
    // The lookahead index is the number of code points already staged. For example, a queue
    // holding "ab" looks at code point 2, so the new sequence is appended after the existing one.
    int ncp = Character.codePointCount(queue, 0, queue.length());
    int cp = whole.lookaheadCodePoint(ncp);
    if (cp == -1) {
      return false;
    }
    queue.offer(surrogates, 0, Character.toChars(cp, surrogates, 0));
    // merge combined character
    for (int i = ncp + 1; ((cp = whole.lookaheadCodePoint(i)) != -1)
        && CharacterUtils.isCombiningCharacter(cp); ++i) {
      queue.offer(surrogates, 0, Character.toChars(cp, surrogates, 0));
    }
    return true;
  }

  /**
   * Look forward the next code point with combining character sequence, and
   * append the sequence to queue.
   * 
   * @return <code>false</code> if the next code point was not found in whole
   *         reader.
   * @throws IOException if an error occurred while reading on whole input
   */
  protected boolean lookNextSequence() throws IOException {
    // This looks from the whole reader's current position. It is called only when the queue is
    // empty, so the sequence lands at the queue's head.
    int cp = whole.lookaheadCodePoint();
    if (cp == -1) {
      return false;
    }
    queue.offer(surrogates, 0, Character.toChars(cp, surrogates, 0));
    // merge combined character
    for (int i = 1; ((cp = whole.lookaheadCodePoint(i)) != -1)
        && CharacterUtils.isCombiningCharacter(cp); ++i) {
      queue.offer(surrogates, 0, Character.toChars(cp, surrogates, 0));
    }
    return true;
  }

  /**
   * Operate into reading on the whole input character stream. The previous
   * sequence is preserved if termination did not occur. Discard the next
   * sequence as a termination, and skip a starter.
   * 
   * @return the next character, or <code>-1</code> if a contiguous run has been
   *         finished.
   * @throws IOException if an error occurred while reading on whole input
   */
  private int readNextChar() throws IOException {
    // Consuming one char from the whole reader per char handed out keeps the whole reader and the
    // queue in step.
    if (!queue.isEmpty()) {
      whole.read();
      return queue.removec();
    }
    // first lookahead may be return -1, if no sequence exists on whole
    if (!lookNextSequence()) {
      queue.clear();
      return -1;
    }
    // A declined sequence is discarded from the queue but not read, so it stays on the whole
    // reader.
    if (!carryon()) {
      queue.clear();
      // terminate word breaking
      return -1;
    }
    whole.read();
    return queue.removec();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read()
   */
  @Override
  public final int read() throws IOException {
    if (atEOS) {
      return -1;
    }
    int c = readNextChar();
    if (c == -1) {
      atEOS = true;
    }
    return c;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read(char[], int, int)
   */
  @Override
  public final int read(char[] cbuf, int off, int len) throws IOException {
    // Bounds are checked before the end-of-stream check, so bad arguments throw even after the run
    // has ended.
    if (((off < 0) || (len < 0)) || ((off + len) > cbuf.length)) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    } else if (atEOS) {
      return -1;
    }
    int read = 0;
    do {
      int i = off;
      // j always equals the original off plus len, because off and read grow by the same n.
      for (final int j = (off + len) - read; i < j; ++i) {
        final int c = readNextChar();
        if (c == -1) {
          break;
        }
        cbuf[i] = (char) c;
      }
      int n = i - off;
      // A pass that yields nothing ends the run. If 3 of 5 requested chars were read and the next
      // pass yields none, 3 is returned and atEOS is set.
      if (n == 0) {
        atEOS = true;
        break;
      }
      read += n;
      off += n;
    } while (read < len);
    return (read == 0) ? -1 : read;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#close()
   */
  @Override
  public void close() throws IOException {
    // Only this view is closed; the whole reader is left open here.
    atEOS = true;
    queue.clear();
    queue.trimToSize();
  }

  /**
   * Begin scanning a sub-sequence at the current reading position.
   * 
   * @return <code>false</code> it was failed on the first flow.
   * @throws IOException if an error occurred while reading on whole input
   */
  public boolean start() throws IOException {
    // Clearing atEOS lets one SubReader serve successive runs over the same whole reader.
    atEOS = false;
    queue.clear();
    if (!lookNextSequence()) {
      queue.clear();
      return false;
    }
    // On false nothing has been consumed, and the queue is left empty.
    if (!carryon()) {
      queue.clear();
      return false;
    }
    return true;
  }

  /**
   * Test on the sub-sequence within {@link #queue}.
   * <p>
   * This method is invoked immediately over every found next sequence.
   * 
   * @return <code>true</code> for whole next sequence is the found.
   *         <code>false</code> to SubReader for post-procedure of sub-sequence
   *         has been finished, <code>queue</code>'s value is busy for next
   *         sequence, and exactly the head sequence is discarded.
   * @throws IOException when a reading error on whole input
   */
  protected abstract boolean carryon() throws IOException;

  /**
   * Test whether the specified character is a space character or a control
   * character.
   * 
   * @param codePoint the Unicode(UTF-32) character
   * @return <code>true</code> if it is a space character or a control character.
   */
  public static boolean isWhitespace(int codePoint) {
    // Control characters count as whitespace here, beyond what Character.isWhitespace covers.
    return Character.isWhitespace(codePoint) || Character.isISOControl(codePoint);
  }
}
