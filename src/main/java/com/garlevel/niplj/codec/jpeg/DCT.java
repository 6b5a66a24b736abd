package com.garlevel.niplj.codec.jpeg;

import javax.imageio.plugins.jpeg.JPEGQTable;

/**
 * Forward DCT of 8x8 blocks and their quantisation. The tables are those of ITU-T T.81 Annex K.1
 * (luminance, chrominance; javax.imageio holds them), scaled for the quality 1..100 as the IJG
 * library does.
 */
class DCT
{
	/** Tables 0 (luminance) and 1 (chrominance), int[64] each in row-major order. */
	Object[] quantum = new Object[2];

	/** c[u][x] = C(u) / 2 * cos((2x + 1) u pi / 16) */
	private double[][] c = new double[8][8];

	DCT(int quality)
	{
		if (quality <= 0)
			quality = 1;
		if (quality > 100)
			quality = 100;
		// Quality 50 gives scale 100 (the tables as printed), 75 gives 50 and 10 gives 500.
		int scale = (quality < 50) ? 5000 / quality : 200 - quality * 2;
		int[][] base = { JPEGQTable.K1Luminance.getTable(), JPEGQTable.K2Chrominance.getTable() };
		for (int t = 0; t < 2; t++)
		{
			int[] table = new int[64];
			for (int i = 0; i < 64; i++)
			{
				// Base 16 at quality 75 gives (16 * 50 + 50) / 100 = 8; values are held to 1..255
				// so they fit 8-bit tables.
				int q = (base[t][i] * scale + 50) / 100;
				table[i] = Math.max(1, Math.min(255, q));
			}
			quantum[t] = table;
		}
		for (int u = 0; u < 8; u++)
			for (int x = 0; x < 8; x++)
				c[u][x] = (u == 0 ? Math.sqrt(0.5) : 1.0) / 2.0 * Math.cos((2 * x + 1) * u * Math.PI / 16.0);
	}

	/** Level-shifts the samples by 128 and returns the DCT coefficients [v][u]. */
	double[][] forwardDCT(float[][] input)
	{
		double[][] tmp = new double[8][8];
		double[][] output = new double[8][8];
		// Rows first, then columns; the order does not change the result.
		for (int y = 0; y < 8; y++)
			for (int u = 0; u < 8; u++)
			{
				double sum = 0;
				for (int x = 0; x < 8; x++)
					sum += c[u][x] * (input[y][x] - 128.0);
				tmp[y][u] = sum;
			}
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
			{
				double sum = 0;
				for (int y = 0; y < 8; y++)
					sum += c[v][y] * tmp[y][u];
				output[v][u] = sum;
			}
		return output;
	}

	/** Divides by table <code>code</code> and rounds; the result is row-major, DC at [0]. */
	int[] quantizeBlock(double[][] inputData, int code)
	{
		int[] table = (int[]) quantum[code];
		int[] outputData = new int[64];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				outputData[i * 8 + j] = (int) Math.round(inputData[i][j] / table[i * 8 + j]);
		return outputData;
	}

	@Override
	public void finalize()
	{
		quantum = null;
	}
}
