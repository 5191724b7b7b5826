package fendevia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminateEventTest
{
	@Test
	public void jsonSendsSecondsAndOnlyTheSetFields() throws Exception
	{
		TerminateEvent event = new TerminateEvent();
		event.sessionId = "s1";
		event.durationMs = 1999;
		event.stopTimestampMs = 5000;
		JSONObject json = event.toJson();
		assertEquals(1, json.getLong("duration"));
		assertEquals(5, json.getLong("stop_timestamp"));
		assertFalse(json.has("user_id"));
		assertFalse(json.has("uuid_changed"));

		event.userId = 7;
		event.originalSessionId = "s0";
		json = event.toJson();
		assertEquals(7, json.getLong("user_id"));
		assertTrue(json.getBoolean("uuid_changed"));
		assertEquals("s0", json.getString("original_session_id"));
		event.originalSessionId = "s1";
		assertFalse(event.toJson().has("original_session_id"));
	}
}
