/*
 * Decodes protocol-buffer wire data from a slice of a byte array: tags, varints, zigzag ints,
 * booleans, length-prefixed bytes and UTF-8 strings, and skipping of fields and groups. Every read
 * advances one cursor, bufferPos, and stops at bufferEnd. pushLimit narrows bufferEnd and popLimit
 * widens it again, so a nested message can be read as if the data ended at its length. pushLimit
 * returns the previous limit, and popLimit needs that value to undo it. Varint reads decode in
 * place when enough bytes remain and otherwise fall back to a byte-by-byte loop.
 */
package com.autonavi.aps.protocol.aps.common.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ProtoInputReader {
	/**
	 * The caller's array is kept by reference, and only indices from bufferStart up to bufferEnd
	 * are read.
	 */
	private final byte buffer[];
	/**
	 * Offset where reading began; limits and getBytesUntilLimit are measured from here, not from
	 * index 0.
	 */
	private int bufferStart;
	private int bufferPos;
	/**
	 * Exclusive end of readable data; recomputeLimit pulls it back to bufferStart plus
	 * currentLimit while a limit is pushed.
	 */
	private int bufferEnd;
	/**
	 * Tag from the latest readTag, or 0 once the data is exhausted; checkLastTagWas compares
	 * against it.
	 */
	private int lastTag;
	/**
	 * Bytes that recomputeLimit cut off bufferEnd, kept so a wider limit can add them back.
	 */
	private int skippedBytes;

	public ProtoInputReader(final  byte[] bytes, int pos, int len, boolean bl) {
		// Starts with Integer.MAX_VALUE as the limit, so bufferEnd stays at pos + len until
		// pushLimit narrows it.
		this.currentLimit = DEFAULT_LIMIT;
		this.recursionLimit = 100;
		this.buffer = bytes;
		this.bufferPos = pos;
		this.bufferEnd = pos + len;
		this.bufferStart = this.bufferPos;
	}

	/**
	 * Nothing has been consumed yet, so the pushed limit equals the whole slice and nothing is
	 * trimmed. A negative length makes pushLimit throw, and that is rethrown as
	 * IllegalArgumentException.
	 */
	public static ProtoInputReader newInstance(byte[] array, int offset,
			int length) {
		ProtoInputReader codedInputByteBufferNano = new ProtoInputReader(array,
				offset, length, false);
		try {
			codedInputByteBufferNano.pushLimit(length);
			return codedInputByteBufferNano;
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private int currentLimit;
	private static final int DEFAULT_LIMIT = 2147483647;
	
	/**
	 * First undoes any earlier trim, then trims again against currentLimit. Example: bufferStart
	 * 0, bufferEnd 100 and limit 30 give skippedBytes 70 and bufferEnd 30; going back to the
	 * default limit restores bufferEnd 100 and skippedBytes 0.
	 */
	private void recomputeLimit() {
	    this.bufferEnd += this.skippedBytes;
	    final int bufferEnd = this.bufferEnd - this.bufferStart;
	    if (bufferEnd > this.currentLimit) {
	        this.skippedBytes = bufferEnd - this.currentLimit;
	        this.bufferEnd -= this.skippedBytes;
	    }
	    else {
	        this.skippedBytes = 0;
	    }
	}

	/**
	 * n becomes an offset from bufferStart by adding bufferPos - bufferStart; after 10 bytes are
	 * read, pushLimit(20) sets the limit to 30. A negative n or a limit past the current one
	 * throws IOException, so limits only nest inward.
	 */
	public int pushLimit(int n) throws IOException {
	    if (n < 0) {
	        throw new IOException();
	    }
	    n += this.getBytesUntilLimit();
	    if (n > this.currentLimit) {
	        throw new IOException();
	    }
	    final int currentLimit = this.currentLimit;
	    this.currentLimit = n;
	    this.recomputeLimit();
	    return currentLimit;
	}

	public void checkLastTagWas(final int n) {
		if (lastTag != n)
			throw new RuntimeException("not expected tag");
	}

	/**
	 * bufferEnd already reflects any pushed limit, so this stops at the limit as well as at the
	 * end of the data.
	 */
	public byte readRawByte() {
		if (bufferPos == bufferEnd) {
			throw new RuntimeException("length error");
		}
		return buffer[bufferPos++];
	}

	public boolean isAtEnd() {
		return bufferPos == bufferEnd;
	}

	/**
	 * Returns a copy. A zero or negative length, or one longer than the remaining bytes, gives an
	 * empty array instead of an exception.
	 */
	public byte[] readRawBytes() {
		int size = readRawVarint32();
		if (size > 0 && bufferEnd - bufferPos >= size) {
			byte[] buf = Arrays.copyOfRange(buffer, bufferPos, bufferPos + size);
			bufferPos += size;
			return buf;
		}
		return new byte[0];
	}

	/**
	 * A zero length gives an empty string, a negative length throws "negative size", and a length
	 * past bufferEnd throws "trunk size".
	 */
	public String readString() {
		int size = readRawVarint32();
		if (size > 0 && bufferEnd - bufferPos >= size) {
			String s = new String(buffer, bufferPos, size,
					StandardCharsets.UTF_8);
			bufferPos += size;
			return s;
		}
		if (size == 0) {
			return "";
		}
		if (size <= 0) {
			throw new RuntimeException("negative size");
		}
		throw new RuntimeException("trunk size");
	}

	/**
	 * Read as a 64-bit varint, so any non-zero value is true.
	 */
	public boolean readBool() {
		return readRawVarint64() != 0;
	}

	public int readInt32() {
		return readRawVarint32();
	}

	public long readInt64() {
		return readRawVarint64();
	}

	/**
	 * Zigzag decoding, so a raw 3 gives -2.
	 */
	public int readSInt32() {
		return decodeZigZag32(readRawVarint32());
	}

	// Fast path decodes in place when at least ten bytes are buffered.
	public long readRawVarint64() {
		// Each byte is XORed in sign-extended at its shift, so the running value's sign shows
		// whether that byte ended the varint, with the expected sign alternating at each step. The
		// masks then cancel the extension and continuation bits. Example: 0xAC 0x02 leaves
		// 0xFFFFFEAC after two bytes, still negative, and XOR with ~0 << 7 gives 300.
		int pos = bufferPos;
		if (bufferEnd != pos) {
			byte[] buffer = this.buffer;
			int next = pos + 1;
			int x = buffer[pos];
			if (x >= 0) {
				bufferPos = next;
				return x;
			} else if (bufferEnd - next >= 9) {
				long result;
				int p = pos + 2;
				x ^= (buffer[next] << 7);
				if (x < 0) {
					result = x ^ (~0 << 7);
				} else {
					next = pos + 3;
					x ^= (buffer[p] << 14);
					if (x >= 0) {
						result = x ^ ((~0 << 7) ^ (~0 << 14));
						p = next;
					} else {
						p = pos + 4;
						x ^= (buffer[next] << 21);
						if (x < 0) {
							result = x ^ ((~0 << 7) ^ (~0 << 14) ^ (~0 << 21));
						} else {
							next = pos + 5;
							result = x ^ ((long) buffer[p] << 28);
							if (result < 0) {
								p = pos + 6;
								result ^= ((long) buffer[next] << 35);
								if (result < 0) {
									result ^= ((~0 << 7) ^ (~0 << 14)
											^ (~0 << 21) ^ (~0 << 28))
											^ ((long) ~0 << 35);
								} else {
									next = pos + 7;
									result ^= ((long) buffer[p] << 42);
									if (result >= 0) {
										result ^= (((long) ~0 << 7)
												^ ((long) ~0 << 14)
												^ ((long) ~0 << 21)
												^ ((long) ~0 << 28)
												^ ((long) ~0 << 35) ^ ((long) ~0 << 42));
										p = next;
									} else {
										p = pos + 8;
										result ^= ((long) buffer[next] << 49);
										if (result < 0) {
											result ^= (((long) ~0 << 7)
													^ ((long) ~0 << 14)
													^ ((long) ~0 << 21)
													^ ((long) ~0 << 28)
													^ ((long) ~0 << 35)
													^ ((long) ~0 << 42) ^ ((long) ~0 << 49));
										} else {
											next = pos + 9;
											result ^= ((long) buffer[p] << 56);
											result ^= (((long) ~0 << 7)
													^ ((long) ~0 << 14)
													^ ((long) ~0 << 21)
													^ ((long) ~0 << 28)
													^ ((long) ~0 << 35)
													^ ((long) ~0 << 42)
													^ ((long) ~0 << 49) ^ ((long) ~0 << 56));
											if (result < 0) {
												p = pos + 10;
												if (buffer[next] < 0) {
													// bufferPos is only written at the end, so the slow
													// path starts again from the varint's first byte and
													// throws once ten bytes all carry the continuation
													// bit.
													return readRawVarint64SlowPath();
												}
											} else {
												p = next;
											}
										}
									}
								}
							} else {
								result ^= (((long) ~0 << 7) ^ ((long) ~0 << 14)
										^ ((long) ~0 << 21) ^ ((long) ~0 << 28));
								p = next;
							}
						}
					}
				}
				bufferPos = p;
				return result;
			}
		}
		return readRawVarint64SlowPath();
	}

	public double readDouble() {
		long value = readRawVarint64();
		return Double.longBitsToDouble(value);
	}

	/**
	 * Stops at the end of the data (tag 0) or when skipField meets an end-group tag, leaving that
	 * tag in lastTag for the group check.
	 */
	public void skipMessage() {
		while (true) {
			int lastTag = readTag();
			if (lastTag != 0 && skipField(lastTag)) {
				continue;
			}
			return;
		}
	}

	// Fast path decodes in place; bytes beyond the fifth are skipped.
	public int readRawVarint32() {
		int pos = bufferPos;
		if (bufferEnd != pos) {
			byte[] buffer = this.buffer;
			int next = pos + 1;
			int x = buffer[pos];
			if (x >= 0) {
				bufferPos = next;
				return x;
			} else if (bufferEnd - next >= 9) {
				int result;
				int p = pos + 2;
				x ^= (buffer[next] << 7);
				if (x < 0) {
					result = x ^ (~0 << 7);
				} else {
					next = pos + 3;
					x ^= (buffer[p] << 14);
					if (x >= 0) {
						result = x ^ ((~0 << 7) ^ (~0 << 14));
						p = next;
					} else {
						p = pos + 4;
						x ^= (buffer[next] << 21);
						if (x < 0) {
							result = x ^ ((~0 << 7) ^ (~0 << 14) ^ (~0 << 21));
						} else {
							next = pos + 5;
							// The fifth byte supplies the top four bits. Later bytes, up to ten in
							// all, are only tested for the continuation bit, so longer encodings
							// are consumed whole and cut to 32 bits.
							int y = buffer[p];
							result = x ^ (y << 28)
									^ ((~0 << 7) ^ (~0 << 14) ^ (~0 << 21) ^ (~0 << 28));
							if (y < 0) {
								p = pos + 6;
								if (buffer[next] < 0) {
									next = pos + 7;
									if (buffer[p] >= 0) {
										p = next;
									} else {
										p = pos + 8;
										if (buffer[next] < 0) {
											next = pos + 9;
											if (buffer[p] >= 0) {
												p = next;
											} else {
												p = pos + 10;
												if (buffer[next] < 0) {
													return (int) readRawVarint64SlowPath();
												}
											}
										}
									}
								}
							} else {
								p = next;
							}
						}
					}
				}
				bufferPos = p;
				return result;
			}
		}
		// The cast keeps the low 32 bits of the slow-path result.
		return (int) this.readRawVarint64SlowPath();
	}

	/**
	 * Each byte goes through readRawByte, so it stops at bufferEnd with "length error". Shifts 0
	 * to 63 allow at most ten bytes before "malformed varint".
	 */
	long readRawVarint64SlowPath() {
		long result = 0;
		for (int pos = 0; pos < 64; pos += 7) {
			byte b = readRawByte();
			result |= (long) (b & 127) << pos;
			if ((b & 128) == 0) {
				return result;
			}
		}
		throw new RuntimeException("malformed varint");
	}

	/**
	 * Wire type 0 is a varint, 1 is eight bytes, 2 is length-prefixed, 3 is a group and 5 is four
	 * bytes. Type 4 (end group) returns false so skipMessage stops, and any other type throws.
	 */
	public boolean skipField(final int n) {
		switch (getTagWireType(n)) {
		default: {
			throw new RuntimeException("invalidWireType");
		}
		case 5: {
			this.skipRawBytes(4);
			return true;
		}
		case 4: {
			return false;
		}
		case 3: {
			this.skipMessage();
			// The group must close with the same field number: start tag 43 (field 5, type 3)
			// expects end tag 44.
			this.checkLastTagWas(getTagFieldNumber(n) << 3 | 0x4);
			return true;
		}
		case 2: {
			this.skipRawBytes(this.readRawVarint32());
			return true;
		}
		case 1: {
			this.skipRawBytes(8);
			return true;
		}
		case 0: {
			if (0 - this.bufferPos >= 10) {
				for (int i = 0; i < 10; ++i) {
					if (this.buffer[this.bufferPos++] >= 0) {
						return true;
					}
				}
				throw new RuntimeException("malformed varint");
			}
			// Consumes up to ten bytes and stops after the first one whose high bit is clear.
			for (int j = 0; j < 10; ++j) {
				if (this.readRawByte() >= 0) {
					return true;
				}
			}
			throw new RuntimeException("malformed varint");
		}
		}
	}

	/**
	 * At the end of the data this returns 0 instead of throwing; a field number of 0 is rejected.
	 * Example: tag 18 is field 2, wire type 2.
	 */
	public int readTag() {
		if (this.isAtEnd()) {
			this.lastTag = 0;
			return 0;
		}
		this.lastTag = this.readRawVarint32();
		if (getTagFieldNumber(this.lastTag) == 0) {
			throw new RuntimeException("zero tag");
		}
		return this.lastTag;
	}

	public int getBytesUntilLimit() {
		return this.bufferPos - bufferStart;
	}

	/**
	 * Bounded by bufferEnd, so it cannot move past a pushed limit.
	 */
	public void skipRawBytes(final int n) {
		if (n < 0) {
			throw new RuntimeException("negative size");
		}
		if (n > this.bufferEnd - this.bufferPos) {
			throw new RuntimeException("trunk size");
		}
		this.bufferPos += n;
	}

	public static int getTagWireType(final int n) {
		return n & 0x7;
	}

	/**
	 * Maps 0, 1, 2, 3, 4 to 0, -1, 1, -2, 2; for 3, 3 >>> 1 is 1, and XOR with -1 gives -2.
	 */
	public static int decodeZigZag32(final int n) {
		return n >>> 1 ^ -(n & 0x1);
	}

	/**
	 * The unsigned shift keeps the field number non-negative even when the tag's top bit is set.
	 */
	public static int getTagFieldNumber(final int n) {
		return n >>> 3;
	}

	/**
	 * Takes the value pushLimit returned and grows bufferEnd back by the bytes that limit had cut
	 * off.
	 */
	public void popLimit(final int currentLimit) {
		this.currentLimit = currentLimit;
		this.recomputeLimit();
	}

	public int recursionLimit;
	public int bytesDiscardedTotal;
}
