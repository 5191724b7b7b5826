/*
 * Interface for a mutable HTTP request description. Setters configure the method, charset, params,
 * body, headers, timeouts, retries and redirect handling, and getters expose them, including host,
 * path and extra info. Members marked @Deprecated remain beside newer ones such as setBodyEntry,
 * setAllowRedirect and getUrlString.
 */
package fendevia.request;

import anet.channel.request.BodyEntry;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface Request {
	// setters
	@Deprecated
	void setFollowRedirects(boolean followRedirects);

	void setCharset(String charset);

	void setParams(List<KeyValue> params);

	@Deprecated
	void setBody(RequestBody body);

	void setBodyEntry(BodyEntry bodyEntry);

	void setRequestHeader(String name, String value);

	void setHeaders(List<Header> headers);

	@Deprecated
	void setPriority(int priority);

	void setContentType(String contentType);

	void setBizId(String bizId);

	void setRetryTimes(int retryTimes);

	void setReadTimeout(int readTimeout);

	void setConnectTimeout(int connectTimeout);

	void setMethod(String method);

	@Deprecated
	void setUri(URI uri);

	void setAllowRedirect(boolean allowRedirect);

	void addHeader(String name, String value);

	void addHeaderEntry(Header header);

	void removeHeader(Header header);

	// getters
	@Deprecated
	boolean isCompressed();

	int getRetryTimes();

	int getReadTimeout();

	int getConnectTimeout();

	String getMethod();

	@Deprecated
	URL getUrl();

	@Deprecated
	URI getURI();

	Header[] getHeaders(String name);

	String getHeader(String name);

	List<KeyValue> getParams();

	String getUrlString();

	String getCharset();

	@Deprecated
	RequestBody getBody();

	BodyEntry getBodyEntry();

	List<Header> getHeaders();

	String getHost();

	String getPath();

	Map<String, String> getExtraInfo();

	boolean isAllowRedirect();
}
