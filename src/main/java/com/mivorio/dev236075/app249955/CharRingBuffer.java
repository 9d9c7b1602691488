/*
 * A fixed-size circular buffer of chars in a power-of-two array, so indices wrap with a bit mask
 * instead of a modulo. Chars can be added or removed at either end. When full, addFirst drops the
 * last char and addLast drops the first, so the buffer keeps the most recent ones. endsWith
 * compares the newest chars with a pattern, and toString copies the contents in order.
 */
package com.mivorio.dev236075.app249955;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
	int size;
	int head;
	final char[] buffer;
	int mask;


	/**
	 * Rounds capacityLimit up to a power of two, minimum 4. For example, 10 becomes 9, the shifts
	 * fill the low bits to 15, and the increment gives 16; 16 stays 16.
	 */
	public CharRingBuffer(int capacityLimit) {
		int elementLimit;
		if (capacityLimit < 4) elementLimit = 4;
		else {
			elementLimit = capacityLimit - 1;				
			elementLimit |= (elementLimit >>> 1);
			elementLimit |= (elementLimit >>> 2);
			elementLimit |= (elementLimit >>> 4);
			elementLimit |= (elementLimit >>> 8);
			elementLimit |= (elementLimit >>> 16);
			elementLimit++;
		}
		buffer = new char[elementLimit];
		mask = buffer.length - 1;
	}

	public final int remainingCapacity () {
		return buffer.length - size;
	}
	
	public final void addFirst (char element) {
		// When full, the new head falls on the last element's slot, overwriting it while size
		// stays the same.
		head = (head - 1) & mask;
		buffer[head] = element;
		if (size != buffer.length) size++;
	}
	
	public final boolean endsWith (CharSequence cs) {
		if (size < cs.length()) return false;
		
		final int param = cs.length();
		final int h = head;
		
		// The sum may pass the array length; the mask wraps it. With length 8, head 6, size 5 and
		// a 2-char pattern it is 9, so slots 1 and 2 are compared.
		final int startIndex = h + size - cs.length();
		
		for (int i = 0; i < param; i++) {
			if (buffer[(startIndex + i) & mask] != cs.charAt(i)) {
				return false;
			}
		}
		return true;
	}
		
	public final boolean endsWith (char[] cs) {
		if (size < cs.length) return false;
		
		final int param = cs.length;
		final int h = head;
		
		final int startIndex = h + size - cs.length;
		
		for (int i = 0; i < param; i++) {
			if (buffer[(startIndex + i) & mask] != cs[i]) {
				return false;
			}
		}
		return true;
	}
	
	
	public final char removeFirst () {
		if (size == 0) throw new NoSuchElementException();
		char result = buffer[head];
		head = (head +1) & mask;
		size--;
		return result;
	}
		
	public final boolean addLast (char item) {
		int newIndex = (head + size) & mask;
		buffer[newIndex] = item;
		// On a full buffer the write replaced the oldest char, so head moves past it.
		if (size == buffer.length) head = (head+1) & mask;
		else size++;
		return true;
	}
		
	public final char peekFirst () {
		// Returns char 0 when empty instead of throwing, unlike removeFirst.
		return (size == 0) ? 0 : buffer[head];
	}
	
	public final char peekLast () {
		if (size == 0) return 0;
		int index = (head + size - 1) & mask;
		return buffer[index];
	}
	
	public final String toString () {
		char[] result = new char[size];
		
		if (size > 0) {
			final int tail = (head + size) & mask;
			// head below tail means one contiguous run. A full buffer starting at 0 has tail 0 and
			// is also contiguous.
			if (head < tail)
				System.arraycopy(buffer, head, result, 0, size);
			else if (head == 0)
				System.arraycopy(buffer, 0, result, 0, size);
			else if (head >= tail) {
				// The wrapped case, which includes a full buffer with head above 0, where tail
				// equals head. With length 4, head 3 and size 3, tail is 2: one char is copied
				// from index 3, then two from index 0.
				int leftLen = buffer.length - head;
				System.arraycopy(buffer, head, result, 0, leftLen);
				System.arraycopy(buffer, 0, result, leftLen, tail);
			}
		}
		return new String(result);
	}
	
} // class CharRingBuffer
