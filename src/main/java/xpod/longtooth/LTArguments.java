/*
 * Serializes a list of typed values into one byte layout and reads them back: a version byte of 1,
 * an int member count, an int data size, the members, then the member count again. Each member is
 * a type byte followed by 4, 8 or 1 bytes for INT, LONG and BYTE, or by an int length and that
 * many bytes for STRING, BYTES and nested ARGUMENTS. create gives a growable buffer that add
 * writes into, and copyTo completes it by writing the header and trailing count. parse checks
 * existing bytes and records each member's offset without copying them. Getters check the type
 * byte and throw ClassCastException on a mismatch.
 */
package xpod.longtooth;

/**
 * This class defines arguments of service.<p>
 * Instances made by create() can be appended to; instances made by parse() are read-only views of the given buffer.
 */
public class LTArguments
{
	private byte   version;
	private boolean resizable;
	private byte[] buffer;
	private int    start;	// index of the version byte in buffer
	/**
	 * Next free byte; it starts 9 past start to leave room for the version, count and size.
	 */
	private int    writePos;
	/**
	 * Index in buffer of each member's type byte, filled for the first memberCount entries.
	 */
	private int[]  memberOffsets;
	private int    memberCount;
	/**
	 * Bytes taken by the members alone, header and trailing count excluded.
	 */
	private int    dataSize;

	/** 32位整数 */
	public final static byte INT	= 1;

	/** 64位整数 */
	public final static byte LONG	= 2;

	/** 单字节值 **/
	public final static byte BYTE	= 3;

	/** 字串 */
	public final static byte STRING	= 4;

	/** 二进制块 */
	public final static byte BYTES	= 5;

	/** Arguments对象 */
	public final static byte ARGUMENTS = 6;

	/** 私有构造函数，由create和parse调用 */
	private LTArguments(boolean _resizable, byte[] _buffer, int _start, int[] _memberOffsets, int _memberCount, int _dataSize)
	{
		// The version byte is written into the given buffer; for parse that byte already holds 1.
		_buffer[_start] = 1;

		version = 1;
		resizable = _resizable;
		buffer = _buffer;
		start = _start;
		writePos = _start + 9;
		memberOffsets = _memberOffsets;
		memberCount = _memberCount;
		dataSize = _dataSize;
	}

	/**
	 * @return the version
	 */
	public byte getVersion()
	{
		return version;
	}

	/**
	 * 获取成员类型
	 * @param order 序号(0~n-1)
	 * @return 参数类型(int, long, bytes, string)
	 */
	public byte getType(int order)
	{
		int offset;
		offset = memberOffsets[order];

		return buffer[offset];
	}

	/** 取32位整数值
	 * @param order 序号(0~n-1)
	 * @return 成员的值
	 */
	public int getInt(int order)
	{
		int offset;
		offset = memberOffsets[order];

		if (buffer[offset] == INT)
		{
			return ByteUtil.readInt(buffer, offset + 1);
		}
		else
		{
			throw new ClassCastException();
		}
	}

	/** 添加32位值成员
	 * @param value 成员[int]的值
	 * @return this
	 */
	public LTArguments add(int value)
	{
		int dataSize = 1 + 4;

		// Instances from parse are not resizable, so every add on them returns without storing
		// anything.
		if (resizable)
		{
			ensureCapacity(dataSize);

			buffer[writePos] = INT;
			memberOffsets[memberCount] = writePos;
			writePos += 1;
			ByteUtil.writeInt(value, buffer, writePos);
			writePos += 4;

			memberCount += 1;
			this.dataSize += dataSize;
		}

		return this;
	}

	/** 取64位长整形值
	 * @param order 序号(0~n-1)
	 * @return 成员的值
	 */
	public long getLong(int order)
	{
		int offset;
		offset = memberOffsets[order];

		if (buffer[offset] == LONG)
		{
			offset += 1;
		}
		else
		{
			throw new ClassCastException();
		}

		return ByteUtil.readLong(buffer, offset);
	}

	/** 添加64位值成员
	 * @param value 成员[long]的值
	 * @return this
	 */
	public LTArguments add(long value)
	{
		int dataSize = 1 + 8;

		if (resizable)
		{
			ensureCapacity(dataSize);

			buffer[writePos] = LONG;
			memberOffsets[memberCount] = writePos;
			writePos += 1;
			ByteUtil.writeLong(value, buffer, writePos);
			writePos += 8;

			memberCount += 1;
			this.dataSize += dataSize;
		}

		return this;
	}

	/** 取单字节值
	 * @param order 序号(0~n-1)
	 * @return 成员的值
	 */
	public byte getByte(int order)
	{
		int offset;
		offset = memberOffsets[order];

		if (buffer[offset] == BYTE)
		{
			offset += 1;
		}
		else
		{
			throw new ClassCastException();
		}

		return buffer[offset];
	}

	/** 添加单字节值成员
	 * @param value 成员[byte]的值
	 * @return this
	 */
	public LTArguments add(byte value)
	{
		int dataSize = 1 + 1;

		if (resizable)
		{
			ensureCapacity(dataSize);

			buffer[writePos] = BYTE;
			memberOffsets[memberCount] = writePos;
			writePos += 1;
			buffer[writePos] = value;
			writePos += 1;

			memberCount += 1;
			this.dataSize += dataSize;
		}

		return this;
	}

	/** 取布尔值(以单字节保存)
	 * @param order 序号(0~n-1)
	 * @return 成员的值
	 */
	public boolean getBoolean(int order)
	{
		return (getByte(order) > 0);
	}

	/** 添加布尔值成员(以单字节保存)
	 * @param value 成员[boolean]的值
	 * @return this
	 */
	public LTArguments add(boolean value)
	{
		add(value ? (byte)1 : 0);

		return this;
	}

	/** 获取字串
	 * @param order 序号(0~n-1)
	 * @return 成员的value值
	 */
	public String getString(int order)
	{
		int offset;
		int dataSize;
		
		offset = memberOffsets[order];
	
		if (buffer[offset] == STRING)
		{
			offset += 1;
			dataSize = ByteUtil.readInt(buffer, offset);
		}
		else
		{
			throw new ClassCastException();
		}

		byte[] stringBytes = new byte[dataSize];
		
		ByteUtil.copy(stringBytes, 0, buffer, offset + 4, stringBytes.length);

		return new String(stringBytes);
	}

	/** 添加字串成员
	 * @param value 成员[String]的value值
	 * @return this
	 */
	public LTArguments add(String value)
	{
		int dataSize = 1 + 4;
		byte[] data;
		
		if (value != null)
		{
			// getBytes uses the platform default charset, as does getString when decoding; a null
			// value adds no member.
			data = value.getBytes();
			dataSize += data.length;
			
			if (resizable)
			{
				ensureCapacity(dataSize);

				buffer[writePos] = STRING;
				memberOffsets[memberCount] = writePos;
				writePos += 1;
				ByteUtil.writeInt(data.length, buffer, writePos);
				writePos += 4;
			
				ByteUtil.copy(buffer, writePos, data, 0, data.length);
				writePos += data.length;
				
				memberCount += 1;
				this.dataSize += dataSize;
			}
		}

		return this;
	}

	/** 取成员字节数
	 * @param order 序号(0~n-1)
	 * @return 成员的字节数，未知类型返回-1
	 */
	public int getMemberSize(int order)
	{
		int offset;
		byte dataType;
		
		offset = memberOffsets[order];
			
		dataType = buffer[offset];
		
		switch (dataType)
		{
		case INT:
			return 4;
		case LONG:
			return 8;
		case BYTE:
			return 1;
		case BYTES:
		case STRING:
			// For STRING and BYTES the size is the length prefix after the type byte; ARGUMENTS is
			// not among the cases and gives -1 like an unknown type.
			return ByteUtil.readInt(buffer, offset + 1);
		}

		return -1;
	}

	/**
	 * 取数组，复制到bytes的offset位置
	 * @param order 序号(0~n-1)
	 * @param bytes 接收数据的数组
	 * @param offset 复制到bytes的位置
	 */
	public void getBytes(int order, byte[] bytes, int offset)
	{
		int offset_;
		int dataSize;
		
		offset_ = memberOffsets[order];
		
		if (buffer[offset_] == BYTES)
		{
			offset_ += 1;
			dataSize = ByteUtil.readInt(buffer, offset_);
		}
		else
		{
			throw new ClassCastException();
		}

		// bytes must have room for getMemberSize(order) bytes from offset, since the whole payload
		// is copied there.
		ByteUtil.copy(bytes, offset, buffer, offset_ + 4, dataSize);
	}

	/** 添加字节数组
	 * @param value 成员[byte[]]的值
	 * @return this
	 */
	public LTArguments add(byte[] value)
	{
		int dataSize = 1 + 4;
		
		if (value != null)
		{
			dataSize += value.length;
			
			if (resizable)
			{
				ensureCapacity(dataSize);

				buffer[writePos] = BYTES;
				memberOffsets[memberCount] = writePos;

				writePos += 1;
				ByteUtil.writeInt(value.length, buffer, writePos);
				writePos += 4;
			
				ByteUtil.copy(buffer, writePos, value, 0, value.length);
				writePos += value.length;

				memberCount += 1;
				this.dataSize += dataSize;
			}
		}

		return this;
	}

	/** 取成员个数
	 * @return 成员个数
	 */
	public int getMemberCount()
	{
		return memberCount;
	}

	/** 总字节数
	 * @return 总共占用的字节数
	 */
	public int getTotalSize()
	{
		// Adds 13 bytes: version 1, count 4, size 4 and the trailing count 4; one INT member gives
		// 5 + 13 = 18.
		return dataSize + 1 + 4 + 4 + 4;
	}

	/** 添加成员
	 * @param arguments 新成员
	 * @return this
	 */
	public LTArguments add(LTArguments arguments)
	{
		if ((arguments != null) && resizable)
		{
			int dataSize;
			
			// The nested arguments are flattened by copyTo into a full copy of their own layout
			// and stored as an ARGUMENTS member with a length prefix. A nested set holding one INT
			// is 18 bytes, so this member adds 1 + 4 + 18 = 23 to dataSize.
			byte[] argByte = new byte[arguments.getTotalSize()];

			arguments.copyTo(argByte, 0);

			dataSize = 1 + 4 + argByte.length;

			ensureCapacity(dataSize);

			buffer[writePos] = ARGUMENTS;
			memberOffsets[memberCount] = writePos;

			writePos += 1;
			ByteUtil.writeInt(argByte.length, buffer, writePos);
			writePos += 4;
		
			ByteUtil.copy(buffer, writePos, argByte, 0, argByte.length);
			writePos += argByte.length;

			memberCount += 1;
			this.dataSize += dataSize;
		}

		return this;
	}

	/**
	 * 获取Arguments成员
	 * @param order 指定的位置
	 * @return Arguments
	 */
	public LTArguments getArguments(int order)
	{
		int offset;
		
		offset = memberOffsets[order];

		if (buffer[offset] == ARGUMENTS)
		{
			// The nested layout begins after the type byte and length, and parse checks it again
			// as arguments of its own.
			offset += 1 + 4;	//类型的单个字节、成员字节数
		}
		else
		{
			throw new ClassCastException();
		}

		return LTArguments.parse(buffer, offset);
	}

	/**
	 * 把数据流复制到指定地方
	 * @param buffer 接收数据的byte[]
	 * @param offset 复制到接收端的位置，通常为0
	 */
	public void copyTo(byte[] buffer, int offset)
	{
		int argOffset;

		argOffset = start + 1;	// member count and data size follow the version byte

		// Only resizable instances need the header and trailing count written, since parse already
		// found them in place. With one INT member, the count goes to start + 1, the size to start
		// + 5 and the trailing count to start + 14.
		if (resizable)
		{
			ByteUtil.writeInt(memberCount, this.buffer, argOffset);

			argOffset += 4;

			ByteUtil.writeInt(dataSize, this.buffer, argOffset);
			ByteUtil.writeInt(memberCount, this.buffer, argOffset + 4 + dataSize);
		}

		ByteUtil.copy(buffer, offset, this.buffer, start, getTotalSize());
	}

	/**
	 * @return whether it is resizable
	 */
	public boolean isResizable()
	{
		return resizable;
	}

	/** 确保Arguments缓冲区可以装下size个字节 */
	private void ensureCapacity(int size)
	{
		if (resizable)
		{
			byte[] newBuffer;
			int[]  newOffsets;

			int writeEnd;

			// Four extra bytes keep room for the trailing count that copyTo writes after the
			// members.
			writeEnd = writePos + size + 4;

			if (writeEnd > buffer.length)
			{
				// Growth adds the request plus 64 spare bytes and copies everything before
				// writePos, header space included.
				newBuffer = new byte[buffer.length + size + 64];
				ByteUtil.copy(newBuffer, 0, buffer, 0, writePos);
				buffer = newBuffer;
			}

			// The offset table grows ten entries at a time once it is full.
			if (memberCount == memberOffsets.length)
			{
				int appendlen = 10;

				newOffsets = new int[memberOffsets.length + appendlen];
				System.arraycopy(memberOffsets, 0, newOffsets, 0, memberOffsets.length);
				memberOffsets = newOffsets;
			}
		}
	}

	/** 创建一个新的带缓冲区的Arguments以备添加成员 */
	public static LTArguments create()
	{
		return new LTArguments(true, new byte[64], 0, new int[10], 0, 0);
	}

	/** 解析收到的数据并返回一个Arguments */
	public static LTArguments parse(byte[] source)
	{
		return parse(source, 0);
	}

	/**
	 * 解析收到的数据并返回一个Arguments
	 *
	 * @param bytes byte[]
	 * @param offset int
	 * @return Arguments，数据无效时返回null
	 */
	public static LTArguments parse(byte[] bytes, int offset)
	{
		// At least 13 bytes must remain from offset for the header and trailing count.
		if (bytes == null || offset < 0 || offset > bytes.length - (1 + 4 + 4 + 4))
		{
			return null;
		}

		if (bytes[offset] == 1)	//version = 1;
		{
			int member, size, countTest;
			int writePos = offset + 1 + 4 + 4;	//version + size + count

			byte dataType;
			int count = ByteUtil.readInt(bytes, offset + 1);

			size = ByteUtil.readInt(bytes, offset + 1 + 4);

			// size must be non-negative and leave four bytes after the members for the trailing
			// count, which has to equal the leading count. count is capped by size because every
			// member takes at least one byte.
			if (size < 0 || size > bytes.length - writePos - 4)
			{
				return null;
			}

			int end = writePos + size;

			countTest = ByteUtil.readInt(bytes, end);

			if (count ==  countTest && count >= 0 && count <= size)
			{
				int[] memberOffsets = new int[count];

				for (member = 0; member < count; member++)
				{
					if (writePos >= end)
					{
						return null;
					}

					dataType = bytes[writePos];

					if (dataType == INT)
					{
						if (end - writePos < 1 + 4)
						{
							return null;
						}
						memberOffsets[member] = writePos;
						writePos += 1 + 4;
					}
					else if(dataType == LONG)
					{
						if (end - writePos < 1 + 8)
						{
							return null;
						}
						memberOffsets[member] = writePos;
						writePos += 1 + 8;
					}
					else if(dataType == BYTE)
					{
						if (end - writePos < 1 + 1)
						{
							return null;
						}
						memberOffsets[member] = writePos;
						writePos += 1 + 1;
					}
					else if(dataType == BYTES || dataType == STRING || dataType == ARGUMENTS)
					{
						if (end - writePos < 1 + 4)
						{
							return null;
						}

						// The length prefix must fit within what remains before end, so no member
						// reaches past the members area.
						int length = ByteUtil.readInt(bytes, writePos + 1);

						if (length < 0 || length > end - writePos - 1 - 4)
						{
							return null;
						}

						memberOffsets[member] = writePos;
						writePos += 1 + 4 + length;
					}
					else
					{
						return null;
					}
				}

				// The result shares bytes with the caller and is not resizable, so later changes
				// to bytes show through its getters.
				return new LTArguments(false, bytes, offset, memberOffsets,
						count, size);
			}
		}

		return null;
	}
}
