/*
 * Decodes one bit at a time with the MQ arithmetic decoder, using the A, C and CT registers of an
 * MQDec and the Qe, NMPS, NLPS and SWTCH tables indexed by state. MQDecode returns the bit, but
 * the updated state and MPS come back only through the static glob_pI and glob_pM, so a caller
 * must read and store them after every call. glob_pMQDec lets the static MQByteIn refill the same
 * decoder, and all this static state is shared by every MQCoder instance.
 */
package com.garlevel.niplj.codec.jbig2;

import com.garlevel.niplj.io.RandomInputStream;

public class MQCoder
{
	public static MQDec glob_pMQDec = null;
	public static byte glob_pI,glob_pM;

	public byte MQDecode(RandomInputStream randomInStream,MQDec dec ,byte currentState,byte mps)
	{
		int		LPSDECODED  = 0;
		int		RENORM  = 0;
		int		MPSDECODED  = 0;
		byte	decodedBit;
		byte	state;

		state = currentState;

		decodedBit = mps;

		dec.A = dec.A - MQDec.Qe[state];
		// In the MPS path, when A keeps bit 15 set after subtracting Qe, neither flag is set, so
		// state and MPS stay unchanged and no renormalisation runs.
		if ((dec.C >> 16) >= MQDec.Qe[state])
		{			// MPS path
			dec.C = dec.C -(MQDec.Qe[state] << 16);
			if ((dec.A & 0x8000) == 0)
			{			// MPS EXCHANGE
				if ((dec.A < MQDec.Qe[state]))
				{
					LPSDECODED = 1;
				} else {
					MPSDECODED = 1;
				}
				RENORM = 1;
			}
		}
		else
		{			// LPS EXCHANGE
			if (dec.A < MQDec.Qe[state])
			{
				MPSDECODED = 1;
			}
			else
			{
				LPSDECODED = 1;
			}
			dec.A = MQDec.Qe[state];
			RENORM = 1;
		}

		if (LPSDECODED == 1)
		{
			decodedBit = (byte)(1 - mps);
			if ((MQDec.SWTCH[state]) == 1)
				mps = (byte)(1 - mps);
			state = MQDec.NLPS[state];
		} else if (MPSDECODED == 1) {
			decodedBit = mps;
			state = MQDec.NMPS[state];
		}
		glob_pMQDec = dec;
		glob_pI = state;
		glob_pM   = mps;

		if (RENORM == 1) {
			if (dec.CT == 0)
				MQByteIn(randomInStream);
			dec.A = dec.A <<  1;
			dec.C = dec.C <<  1;
			dec.CT = dec.CT - 1;
			// Shifts until bit 15 of A is set, for example A = 0x2000 needs two shifts; each shift
			// consumes one bit of C and a byte is fetched whenever CT reaches 0.
			while ((dec.A & 0x8000) == 0) {
				if (dec.CT == 0)
					MQByteIn(randomInStream);
				dec.A = dec.A <<  1;
				dec.C = dec.C <<  1;
				dec.CT = dec.CT - 1;
			}
		}
		return decodedBit;
	}

	private static void	MQByteIn(RandomInputStream randomInStream)
	{
		byte [] b1 = new byte[1];

		short p = (short)glob_pMQDec.inBuffer;

		if (glob_pMQDec.bEOF == 0)
		{

			try
			{
				randomInStream.read(b1);
				glob_pMQDec.inBuffer =  (short)((b1[0]) & 0xff);
			}
			catch(Exception ex)
			{
				System.out.println("Exception in MQByteIn : " + ex.toString());
			}
			// After a previous 0xFF, a byte above 0x8F sets bEOF; otherwise that byte is added
			// shifted by 9 with CT 7. Once bEOF is set no more bytes are read, and every call adds
			// 0xFF00 to C.
			if (p == 0xFF)
			{
				if (glob_pMQDec.inBuffer > 0x8F)
				{
					glob_pMQDec.bEOF = 1;
				}
				else
				{
					glob_pMQDec.C = (glob_pMQDec.C + ( glob_pMQDec.inBuffer << 9));
					glob_pMQDec.CT = 7;
				}
			} else {
				glob_pMQDec.C = glob_pMQDec.C + (glob_pMQDec.inBuffer << 8);
				glob_pMQDec.CT = 8;
			}
		}

		if (glob_pMQDec.bEOF > 0)
		{
			glob_pMQDec.C = glob_pMQDec.C + 0xFF00;
			glob_pMQDec.CT = 8;
		}

	}
}
