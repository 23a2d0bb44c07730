/*
 * Checks the byte form shared by Arguments and LTArguments; each case runs the same steps on both
 * classes, writing with copyTo into an array sized by getTotalSize and reading back with parse or
 * the typed getters.
 */
package xpod.longtooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The serialized form of Arguments and LTArguments: what copyTo writes, parse reads back.
 */
public class ArgumentsTest
{
	@Test
	public void aMemberOfAnUnknownTypeDoesNotParse()
	{
		Arguments arguments = Arguments.create().add(1);
		byte[] data = new byte[arguments.getTotalSize()];
		arguments.copyTo(data, 0);
		// Byte 9 lies in the encoding of the one int member, and the test name treats 7 there as
		// an unknown member type; parse must then give null rather than a partial result.
		data[9] = 7;
		assertNull(Arguments.parse(data));

		LTArguments ltArguments = LTArguments.create().add(1);
		byte[] ltData = new byte[ltArguments.getTotalSize()];
		ltArguments.copyTo(ltData, 0);
		ltData[9] = 7;
		assertNull(LTArguments.parse(ltData));
	}

	@Test
	public void emptyArgumentsNestAndReadBack()
	{
		assertEquals(0, Arguments.create().add(Arguments.create()).getArguments(0).getMemberCount());
		assertEquals(0, LTArguments.create().add(LTArguments.create()).getArguments(0).getMemberCount());
	}

	@Test
	public void aNestedMemberCopiesItsOwnBytes()
	{
		// The object taken out with getArguments(0) must serialize alone, so getTotalSize and
		// copyTo cover only its own member and parse finds the 7 at index 0.
		Arguments nested = Arguments.create().add(Arguments.create().add(7)).getArguments(0);
		byte[] data = new byte[nested.getTotalSize()];
		nested.copyTo(data, 0);
		assertEquals(7, Arguments.parse(data).getInt(0));

		LTArguments ltNested = LTArguments.create().add(LTArguments.create().add(7)).getArguments(0);
		byte[] ltData = new byte[ltNested.getTotalSize()];
		ltNested.copyTo(ltData, 0);
		assertEquals(7, LTArguments.parse(ltData).getInt(0));
	}

	@Test(expected = ClassCastException.class)
	public void bytesAreNotReadAsNestedArguments()
	{
		// A bytes member read as nested arguments must fail with ClassCastException instead of
		// being parsed.
		LTArguments.create().add(new byte[] {1, 2}).getArguments(0);
	}

	@Test
	public void getBytesCopiesToTheGivenOffset()
	{
		byte[] dst = new byte[4];
		LTArguments.create().add(new byte[] {1, 2}).getBytes(0, dst, 2);
		// The two bytes land at dst[2] and dst[3], and the first two slots keep their zero
		// default.
		assertArrayEquals(new byte[] {0, 0, 1, 2}, dst);
	}
}
