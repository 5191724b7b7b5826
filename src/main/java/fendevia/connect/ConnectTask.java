/*
 * A Runnable that waits up to 3000 ms for a SessionCenter session to url and records the wait and
 * its outcome in the RequestStatistic. It then lets ConnectManager choose the session, possibly
 * using fallbackUrl when useFallback is set. Last, it sends the request built from the manager's
 * request config.
 */
package fendevia.connect;

import anet.channel.Session;
import anet.channel.SessionCenter;
import anet.channel.entity.c;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.HttpUrl;

class ConnectTask implements Runnable {
	final ConnectManager task;
	final SessionCenter sessionCenter;
	final HttpUrl url;
	final HttpUrl fallbackUrl;
	final boolean useFallback;
	final RequestStatistic statistic;

	ConnectTask(ConnectManager task, SessionCenter sessionCenter, HttpUrl url,
			RequestStatistic statistic, HttpUrl fallbackUrl, boolean useFallback) {
		this.task = task;
		this.sessionCenter = sessionCenter;
		this.url = url;
		this.statistic = statistic;
		this.fallbackUrl = fallbackUrl;
		this.useFallback = useFallback;
	}

	public void run() {
		long startTime = System.currentTimeMillis();
		Session session = this.sessionCenter.get(this.url, c.a, 3000L);
		// The wait is recorded whether or not a session came back; spdyRequestSend is true only
		// for a non-null session.
		this.statistic.connWaitTime = System.currentTimeMillis() - startTime;
		this.statistic.spdyRequestSend = session != null;
		Session selectedSession = this.task.selectSession(session, this.sessionCenter,
				this.fallbackUrl, this.useFallback);
		this.task.sendRequest(selectedSession, this.task.requestContext.requestConfig.buildRequest());
	}
}
