/*
 * Converts binary data to standard Base64 ASCII bytes and back, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. encode packs every three input bytes into four 6-bit indices looked
 * up in alphabetBytes, then writes a one- or two-byte tail with padding. decode first filters its
 * input through stripInvalidChars, which relies on isBase64Char and the decodeBytes table, then
 * sizes the output from the trailing '=' count. It decodes every group but the last in a loop and
 * decodes the last group according to its padding.
 */
package com.braderio.t9ikandian.util;

import java.util.Arrays;

public class Base64Codec
{
	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char alphabet[]=
	{
			'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
			'P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d',
			'e','f','g','h','i','j','k','l','m','n','o','p','q','r','s',
			't','u','v','w','x','y','z','0','1','2','3','4','5','6','7',
			'8','9','+','/'
	};

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final int[] indexTable=new int[256];
	// fill with -1 that can not decode
	static
	{
		Arrays.fill(indexTable, -1);

		int i=0;
		for(int length=alphabet.length ; i<length ; i++)
		{
			indexTable[alphabet[i]] = i;
		}

		// for '='
		indexTable['=']=0;
	}

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final byte alphabetBytes[]=
	{
		'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
		'P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d',
		'e','f','g','h','i','j','k','l','m','n','o','p','q','r','s',
		't','u','v','w','x','y','z','0','1','2','3','4','5','6','7',
		'8','9','+','/'
	};

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final byte decodeBytes[]=new byte[128];
	// fill with -1 that can not decode
	static
	{
		int i=0;
		for( ; i < 128 ; i++)
		{
			// Any byte left at -1 is rejected by isBase64Char, so only the 64 alphabet characters
			// get real values.
			decodeBytes[i]=-1;
		}

		// A-Z:0x41~0x5a
		for(int index=0x41 ; index<=0x5a ; index++)
		{
			// Upper-case letters become 0..25.
			decodeBytes[index] = (byte)(index-0x41);
		}
		// a-z:0x61~0x7a
		for(int index=0x61 ; index<=0x7a ; index++)
		{
			// Lower-case letters continue at 26, so 'a' (0x61) gives 26 and 'z' gives 51.
			decodeBytes[index] = (byte)(index-0x61+26);
		}
		// 0-9:0x30~0x39
		for(int index=0x30 ; index<=0x39 ; index++)
		{
			// Digits take 52..61, so '0' gives 52.
			decodeBytes[index] = (byte)(index-0x30+52);
		}
		// '+'
		decodeBytes['+'] = 0x3e;
		// '/'
		decodeBytes['/'] = 0x3f;
	}

	/**
	 * Decides which bytes survive stripInvalidChars; '=' is kept even though decodeBytes marks it
	 * -1, so padding reaches decode.
	 */
	private static boolean isBase64Char(byte b)
	{
		if(b=='=')
		{
			return true;
		}
		// Bytes of 0x80 and above are negative in Java, and the guard keeps them from indexing the
		// 128-entry table.
		if(b>=0 && b<128)
		{
			return decodeBytes[b]!=-1;
		}
		return false;
	}

	/**
	 * Output length is ceil(n/3)*4 bytes; an empty input yields an empty array because no loop or
	 * switch case runs.
	 */
	public static byte[] encode(byte[] bin_data)
	{
		//整除3
		int remainder=bin_data.length % 3;
		byte[] buffer;
		if(remainder==0)
		{
			// Example: 6 bytes give 6*4/3 = 8 characters.
			buffer=new byte[bin_data.length*4/3];
		}
		else
		{
			// Example: 4 bytes have remainder 1 and give (4/3+1)*4 = 8 characters, the last group
			// padded.
			buffer=new byte[(bin_data.length/3+1)*4];
		}

		//不足3byte，需要补齐
		//remainder==1，需要填充2个字符=
		//remainder==2，需要填充1个字符=

		int i,left=0;
		int end=bin_data.length-remainder;
		for(i=0 ; i<end ; i+=3)
		{
			int b1=bin_data[i]&0xff;
			int b2=bin_data[i+1]&0xff;
			int b3=bin_data[i+2]&0xff;

			// Each line takes one 6-bit slice of the 24 bits b1:b2:b3; "Man" (77, 97, 110) becomes
			// "TWFu".
			buffer[left  ]=alphabetBytes[(b1>>>2)&0x3f];
			buffer[left+1]=alphabetBytes[((b1<<4)|(b2>>>4))&0x3f];
			buffer[left+2]=alphabetBytes[((b2<<2)|(b3>>>6))&0x3f];
			buffer[left+3]=alphabetBytes[b3&0x3f];

			left+=4;
		}

		//处理remainder
		switch(remainder)
		{
			case 2:
			{
				int b1=bin_data[bin_data.length-2]&0xff;
				int b2=bin_data[bin_data.length-1]&0xff;

				// The tail group is addressed from the buffer end, which equals left after the
				// loop.
				buffer[buffer.length-4]=alphabetBytes[(b1>>>2)&0x3f];
				buffer[buffer.length-3]=alphabetBytes[((b1<<4)|(b2>>>4))&0x3f];
				// Only b2's low 4 bits remain, shifted left so the last two bits of the index are
				// zero.
				buffer[buffer.length-2]=alphabetBytes[(b2<<2)&0x3f];
				buffer[buffer.length-1]='=';
			}
			break;
			case 1:
			{
				int b=bin_data[bin_data.length-1]&0xff;

				buffer[buffer.length-4]=alphabetBytes[(b>>>2)&0x3f];
				// The low 2 bits of b fill the top of the second index, and its last four bits are
				// zero.
				buffer[buffer.length-3]=alphabetBytes[(b<<4)&0x3f];
				buffer[buffer.length-2]='=';
				buffer[buffer.length-1]='=';
			}
			break;
		}

		return buffer;
	}

	public static byte[] decode(byte[] bytes)
	{
		// Drops whitespace, line breaks and any other non-alphabet byte while keeping '=', so
		// wrapped text decodes the same as unwrapped text.
		byte[] data=stripInvalidChars(bytes);
		//需要解码的数据
		//计算解码的有效数据长度
		// 3-byte blocks
		byte[] result;
		// Sizing assumes the stripped data is whole four-character groups with padding only at the
		// end; "TWFuTQ==" has length 8 and gives (8/4-1)*3+1 = 4 bytes.
		if(data[data.length-2]=='=')
		{
			result=new byte[(data.length/4-1)*3+1];
		}
		else if(data[data.length-1]=='=')
		{
			result=new byte[(data.length/4-1)*3+2];
		}
		else
		{
			result=new byte[data.length/4*3];
		}

		int i;
		int index=0;
		byte b1,b2,b3,b4;
		//不可能每一个block都是带有padding的，至少要保留最后一个block不能参与这个循环
		for(i=0 ; i<data.length-4 ; i+=4)
		{
			// The loop stops before the final group, so no '=' is looked up here and every slot in
			// result before the tail is filled.
			b1=decodeBytes[data[i]];
			b2=decodeBytes[data[i+1]];
			b3=decodeBytes[data[i+2]];
			b4=decodeBytes[data[i+3]];

			//从4个6bit的值中提取有效的3个byte数据
			result[index  ] = (byte)(((b1)<<2)|((b2)>>4));
			result[index+1] = (byte)(((b2)<<4)|((b3)>>2));
			result[index+2] = (byte)(((b3)<<6)|((b4)));

			index+=3;
		}
		//处理最后一个block
		//需要根据padding填写结果
		if(data[data.length-2]=='=')
		{
			// Two '=' means only 8 data bits: all 6 of b1 and the top 2 of b2.
			b1=decodeBytes[data[data.length-4]];
			b2=decodeBytes[data[data.length-3]];
			result[result.length-1] = (byte)(((b1)<<2)|((b2)>>4));
		}
		else if(data[data.length-1]=='=')
		{
			// One '=' means 16 data bits, spread over b1, b2 and the top 4 bits of b3.
			b1=decodeBytes[data[data.length-4]];
			b2=decodeBytes[data[data.length-3]];
			b3=decodeBytes[data[data.length-2]];

			result[result.length-2] = (byte)(((b1)<<2)|((b2)>>4));
			result[result.length-1] = (byte)(((b2)<<4)|((b3)>>2));
		}
		else
		{
			// Without padding the final group holds three full bytes, like every earlier group.
			b1=decodeBytes[data[data.length-4]];
			b2=decodeBytes[data[data.length-3]];
			b3=decodeBytes[data[data.length-2]];
			b4=decodeBytes[data[data.length-1]];

			result[result.length-3] = (byte)(((b1)<<2)|((b2)>>4));
			result[result.length-2] = (byte)(((b2)<<4)|((b3)>>2));
			result[result.length-1] = (byte)(((b3)<<6)|((b4)));
		}
		return result;
	}

	/**
	 * Copies kept bytes into a full-size scratch array, then trims it to the count kept; an empty
	 * input gives an empty array.
	 */
	private static byte[] stripInvalidChars(byte[] base64Binary)
	{
		byte[] tempBuffer=new byte[base64Binary.length];
		int index=0;
		for(int i=0 ; i<base64Binary.length ; i++)
		{
			if(isBase64Char(base64Binary[i]))
			{
				tempBuffer[index++]=base64Binary[i];
			}
		}
		byte[] ret=new byte[index];
		System.arraycopy(tempBuffer, 0, ret, 0, index);
		return ret;
	}
}
