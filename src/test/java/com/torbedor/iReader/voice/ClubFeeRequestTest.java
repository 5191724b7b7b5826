package com.torbedor.iReader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torbedor.iReader.voice.fee.ClubFeeRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

public class ClubFeeRequestTest
{
	private static ClubFeeRequest request(int action, long time)
	{
		ClubFeeRequest r = new ClubFeeRequest(26, false, 1, new ArrayList<>(Arrays.asList((int) time)), "", action, null);
		r.time = time;
		return r;
	}

	@Test
	public void buyFirstThenCacheOldestFirstAndPlayNewestFirst()
	{
		PriorityQueue<ClubFeeRequest> queue = new PriorityQueue<>();
		queue.add(request(ClubFeeRequest.ACTION_CACHE, 20));
		queue.add(request(ClubFeeRequest.ACTION_PLAY, 10));
		queue.add(request(ClubFeeRequest.ACTION_CACHE, 10));
		queue.add(request(ClubFeeRequest.ACTION_PLAY, 30));
		queue.add(request(ClubFeeRequest.ACTION_BUY, 40));
		assertEquals(ClubFeeRequest.ACTION_BUY, queue.poll().action);
		assertEquals(30, queue.poll().time);
		assertEquals(10, queue.poll().time);
		ClubFeeRequest cache = queue.poll();
		assertEquals(ClubFeeRequest.ACTION_CACHE, cache.action);
		assertEquals(10, cache.time);
	}

	@Test
	public void batchKeysTellTypesApart()
	{
		ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(1, 2));
		ClubFeeRequest audio = new ClubFeeRequest(26, true, 7, ids, "", ClubFeeRequest.ACTION_DOWN, null);
		ClubFeeRequest comic = new ClubFeeRequest(28, true, 7, ids, "", ClubFeeRequest.ACTION_DOWN, null);
		assertNotEquals(audio.key, comic.key);
		assertEquals("7_5_play", new ClubFeeRequest(26, false, 7, new ArrayList<>(Arrays.asList(5, 6)), "", ClubFeeRequest.ACTION_PLAY_FREE, null).key);
	}
}
