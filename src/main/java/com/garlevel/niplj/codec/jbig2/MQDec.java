package com.garlevel.niplj.codec.jbig2;

/**
MQ arithmetic decoder registers and the probability estimation table of ITU-T T.88 Annex E (Table E.1)
*/
public class MQDec
{
	public long		C;			// code register
	public int		A;			// interval register
	public int		CT;			// bit counter
	public short	inBuffer;	// last byte read
	public int		bEOF;		// 1 once a marker (0xFF > 0x8F) is met

	/**
	 * Indexed by state 0..46; state 46 has Qe 0x5601 and both next states lead back to it.
	 */
	public static int[] Qe = {
		0x5601, 0x3401, 0x1801, 0x0AC1, 0x0521, 0x0221, 0x5601, 0x5401,
		0x4801, 0x3801, 0x3001, 0x2401, 0x1C01, 0x1601, 0x5601, 0x5401,
		0x5101, 0x4801, 0x3801, 0x3401, 0x3001, 0x2801, 0x2401, 0x2201,
		0x1C01, 0x1801, 0x1601, 0x1401, 0x1201, 0x1101, 0x0AC1, 0x09C1,
		0x08A1, 0x0521, 0x0441, 0x02A1, 0x0221, 0x0141, 0x0111, 0x0085,
		0x0049, 0x0025, 0x0015, 0x0009, 0x0005, 0x0001, 0x5601 };

	/**
	 * NMPS and NLPS give the next state after an MPS or an LPS; all four tables have 47 entries
	 * and must stay in step.
	 */
	public static byte[] NMPS = {
		 1,  2,  3,  4,  5, 38,  7,  8,  9, 10, 11, 12, 13, 29, 15, 16,
		17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
		33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46 };

	public static byte[] NLPS = {
		 1,  6,  9, 12, 29, 33,  6, 14, 14, 14, 17, 18, 20, 21, 14, 14,
		15, 16, 17, 18, 19, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
		30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 46 };

	/**
	 * Only states 0, 6 and 14 flip the MPS sense on an LPS.
	 */
	public static int[] SWTCH = {
		1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public MQDec()
	{
	}
}
