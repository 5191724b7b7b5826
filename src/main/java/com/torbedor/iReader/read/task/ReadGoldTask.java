package com.torbedor.iReader.read.task;

/**
 * A reading gold-coin task: its server id, its type and the coins one book earns.
 */
public class ReadGoldTask
{
	private int inCrId;
	private int type;
	private int oneBookCoin;

	public ReadGoldTask(int inCrId, int type, int oneBookCoin)
	{
		this.inCrId = inCrId;
		this.type = type;
		this.oneBookCoin = oneBookCoin;
	}

	public int getInCrId()
	{
		return inCrId;
	}

	public int getType()
	{
		return type;
	}

	public int getOneBookCoin()
	{
		return oneBookCoin;
	}
}
