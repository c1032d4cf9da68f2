/*
 * Sends GET and POST requests through one Apache HttpClient per instance and returns each response
 * body as text, or null on failure. The constructor fixes redirect handling and the optional SSL
 * socket factory. Cookies, headers and timeouts are instance state, which updateRequestHeader and
 * each request method apply to every later call. Call dispose when finished to close the client.
 */
package ms.core.tool;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpTool
{
	/**
	 * Milliseconds; a request config is built only when both timeouts are positive, so 0 keeps the
	 * client's defaults.
	 */
	private int readTimeout = 0;
	private int connectTimeout = 0;

	private CloseableHttpClient httpClient = null;
	List<NameValuePair> requestHeader = null;
	// cookies sent with every request
	private BasicCookieStore cookies = null;
	private static Logger logger = LogManager.getLogger(HttpTool.class);
	
	public HttpTool()
	{
		httpClient = HttpClients.createDefault();
	}

	/**
	 * false returns 3xx responses as they are; true uses LaxRedirectStrategy, which also follows
	 * redirects of POST requests.
	 */
	public HttpTool(boolean redirect)
	{
		if(!redirect)
			httpClient = HttpClients.custom().disableRedirectHandling().build();
		else
			httpClient = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy()).build();
	}

	public HttpTool(boolean https, boolean redirect)
	{
		if(!https)
		{
			if(redirect)
				httpClient = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy()).build();
			else
				httpClient = HttpClients.custom().disableRedirectHandling().build();
		}
		else
		{
			if(redirect)
				httpClient = HttpClients.custom().setRedirectStrategy(new LaxRedirectStrategy())
					.setSSLSocketFactory(createSSLConnSocketFactory()).build();
			else
				httpClient = HttpClients.custom().disableRedirectHandling()
					.setSSLSocketFactory(createSSLConnSocketFactory()).build();
		}
	}

	/**
	 * Both must be positive to apply: setTimeout(5000, 0) sets neither.
	 */
	public void setTimeout(int connTimeout, int readTimeout)
	{
		this.connectTimeout = connTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Afterwards getHttpClient returns null; if closing fails the field stays set and the error is
	 * only logged.
	 */
	public void dispose()
	{
		closeHttpClient();
	}

	public CloseableHttpClient getHttpClient()
	{
		return httpClient;
	}

	/**
	 * Replaces any earlier cookies rather than merging; the store is only read to build headers
	 * and is not attached to the client.
	 */
	public void setCookie(Map<String, String> cks)
	{
		BasicCookieStore store = new BasicCookieStore();
		for(Map.Entry<String, String> item : cks.entrySet())
		{
			BasicClientCookie ck = new BasicClientCookie(item.getKey(), item.getValue());
			
			store.addCookie(ck);
		}

		cookies = store;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it reach every following request.
	 */
	public void setRequestHeader(List<NameValuePair> header)
	{
		this.requestHeader = header;
	}

	/**
	 * addHeader appends, so cookies a=1 and b=2 go out as two separate Cookie headers, followed by
	 * the custom headers in list order.
	 */
	private void updateRequestHeader(AbstractHttpMessage header)
	{
		if(cookies != null)
			for(Cookie ck : cookies.getCookies())
				header.addHeader("Cookie", ck.getName() + "=" + ck.getValue());

		if(requestHeader == null)
			return;

		for(NameValuePair item : requestHeader)
			header.addHeader(item.getName(), item.getValue());
	}

	public String httpGet(String url)
	{
		// Stays empty when the response has no entity, so "" means no body and null means failure.
		String ret = "";
		if(StrTool.isBlankStr(url))
			return null;

		try
		{
			HttpGet get = new HttpGet(url);
			updateRequestHeader(get);
			if(connectTimeout > 0 && readTimeout > 0)
			{
				RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout)
					.setSocketTimeout(readTimeout).build();
				get.setConfig(requestConfig);
			}

			// Any status is returned like success: a 404 body comes back as text just as a 200
			// body does.
			CloseableHttpResponse httpResponse = httpClient.execute(get);
			if(httpResponse == null)
			{
				get.abort();
				return null;
			}

			try
			{
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null)
					ret = EntityUtils.toString(entity, "utf8");
			}
			finally
			{
				// Closing in finally releases the connection even when reading the body throws.
				closeHttpResponse(httpResponse);
			}
		}
		catch(IOException e)
		{
			logger.error(e, e);
			ret = null;
		}

		return ret;
	}

	/**
	 * Form-encodes params with the charset named by encode, but decodes the reply as UTF-8; an
	 * unknown encode name throws before sending and, like any exception here, yields null.
	 */
	public String httpPost(String url, List<NameValuePair> params, String encode)
	{
		String ret = "";

		try
		{
			HttpPost post = new HttpPost(url);
			updateRequestHeader(post);

			if(connectTimeout > 0 && readTimeout > 0)
			{
				RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout)
					.setSocketTimeout(readTimeout).build();
				post.setConfig(requestConfig);
			}

			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params, encode);
			post.setEntity(uefEntity);
			CloseableHttpResponse httpResponse = httpClient.execute(post);
			if(httpResponse == null)
			{
				post.abort();
				return null;
			}

			try
			{
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null)
					ret = EntityUtils.toString(entity, "UTF-8");
			}
			finally
			{
				closeHttpResponse(httpResponse);
			}
		}
		catch(Exception e)
		{
			logger.error(e, e);
			ret = null;
		}

		return ret;
	}

	/**
	 * Sends postData as a text/plain body in the charset named by encode and decodes the reply
	 * with that same charset.
	 */
	public String httpPost(String url, String postData, String encode)
	{
		String ret = "";
		try
		{
			HttpPost post = new HttpPost(url);
			updateRequestHeader(post);

			if(connectTimeout > 0 && readTimeout > 0)
			{
				RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout)
					.setSocketTimeout(readTimeout).build();
				post.setConfig(requestConfig);
			}

			StringEntity strEntity = new StringEntity(postData, encode);
			post.setEntity(strEntity);
			CloseableHttpResponse httpResponse = httpClient.execute(post);
			if(httpResponse == null)
			{
				post.abort();
				return null;
			}

			try
			{
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null)
					ret = EntityUtils.toString(entity, encode);
			}
			finally
			{
				closeHttpResponse(httpResponse);
			}
		}
		catch(Exception e)
		{
			logger.error(e, e);
			ret = null;
		}

		return ret;
	}

	public static String getRequestRemoteIp(HttpServletRequest request)
	{
		String ip = request.getHeader("x-forwarded-for");
		if(ip == null || ip.length() == 0)
			ip = request.getRemoteAddr();

		return ip;
	}

	private void closeHttpClient()
	{
		if(httpClient == null)
			return;

		try
		{
			httpClient.close();
			httpClient = null;
		}
		catch(IOException e)
		{
			logger.error(e, e);
		}
	}

	private void closeHttpResponse(CloseableHttpResponse httpResponse)
	{
		if(httpResponse == null)
			return;

		try
		{
			httpResponse.close();
		}
		catch(IOException e)
		{
			logger.error(e, e);
		}
	}

	/**
	 * Returns null, after logging, when the context cannot be built.
	 */
	private SSLConnectionSocketFactory createSSLConnSocketFactory()
	{
		try
		{
			// no trust material given: the platform's default trust store is used
			SSLContext sslContext = new SSLContextBuilder().build();
			return new SSLConnectionSocketFactory(sslContext);
		}
		catch(Exception e)
		{
			logger.error(e, e);
			return null;
		}
	}

	public static void main(String[] args)
	{
	}
}
